/*
 * Binds the four text views of a recycler row holder to their ids in the row layout, and clears
 * them again on unbind.
 */
package com.bellavio.auction.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavio.auction.R;

public class MineZichanguanliAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MineZichanguanliAdapter.ViewHolder target;

  @UiThread
  public MineZichanguanliAdapter$ViewHolder_ViewBinding(MineZichanguanliAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a TextView, and names
    // the field with the given description string.
    target.lxTv = Utils.findRequiredViewAsType(source, R.id.lx_tv, "field 'lxTv'", TextView.class);
    target.zcTv = Utils.findRequiredViewAsType(source, R.id.zc_tv, "field 'zcTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.moneyView = Utils.findRequiredViewAsType(source, R.id.money_tv, "field 'moneyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineZichanguanliAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lxTv = null;
    target.zcTv = null;
    target.timeTv = null;
    target.moneyView = null;
  }
}
