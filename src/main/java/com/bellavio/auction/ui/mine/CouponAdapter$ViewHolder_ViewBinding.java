/*
 * Links each CouponAdapter.ViewHolder view field to its view by id and clears the links again on
 * unbind. The constructor looks up every id in the row view and fails if a view is missing or has
 * the wrong type. unbind nulls all five fields and works only once.
 */
package com.bellavio.auction.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavio.auction.R;

public class CouponAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CouponAdapter.ViewHolder target;

  @UiThread
  public CouponAdapter$ViewHolder_ViewBinding(CouponAdapter.ViewHolder target, View source) {
    this.target = target;

    target.priceTv = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'priceTv'", TextView.class);
    target.useTv = Utils.findRequiredViewAsType(source, R.id.use_tv, "field 'useTv'", TextView.class);
    target.tokenTv = Utils.findRequiredViewAsType(source, R.id.token_tv, "field 'tokenTv'", TextView.class);
    target.useView = Utils.findRequiredViewAsType(source, R.id.use_view, "field 'useView'", LinearLayout.class);
    target.imgView = Utils.findRequiredViewAsType(source, R.id.img_view, "field 'imgView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priceTv = null;
    target.useTv = null;
    target.tokenTv = null;
    target.useView = null;
    target.imgView = null;
  }
}
