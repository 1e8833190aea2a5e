/*
 * Binds and clears the seven views of a PrevionAuctionAdapter.ViewHolder. The constructor looks up
 * each view by id in the row and casts it to its field's type, and unbind sets them all to null.
 * unbind may run only once, because it clears target and a second call then throws
 * IllegalStateException.
 */
package com.bellavio.auction.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavio.auction.R;
import com.bellavio.auction.widget.CircleImageView;

public class PrevionAuctionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PrevionAuctionAdapter.ViewHolder target;

  @UiThread
  public PrevionAuctionAdapter$ViewHolder_ViewBinding(PrevionAuctionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the row lacks one of these ids or holds a different view
    // type, and the quoted field name identifies the field in the error message.
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.cityTv = Utils.findRequiredViewAsType(source, R.id.city_tv, "field 'cityTv'", TextView.class);
    target.imgV = Utils.findRequiredViewAsType(source, R.id.img_v, "field 'imgV'", CircleImageView.class);
    target.jiesTv = Utils.findRequiredViewAsType(source, R.id.jies_tv, "field 'jiesTv'", TextView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.idTv = Utils.findRequiredViewAsType(source, R.id.id_tv, "field 'idTv'", TextView.class);
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'priceTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrevionAuctionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before its fields, so the null check above catches any later call.
    this.target = null;

    target.timeTv = null;
    target.cityTv = null;
    target.imgV = null;
    target.jiesTv = null;
    target.nameTv = null;
    target.idTv = null;
    target.priceTv = null;
  }
}
