/*
 * Assigns UseCouponActivity's four view fields by id, using ButterKnife's required lookup, which
 * throws if a view is missing or has another type. unbind nulls the same four fields again.
 */
package com.bellavio.auction.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavio.auction.R;

public class UseCouponActivity_ViewBinding implements Unbinder {
  private UseCouponActivity target;

  @UiThread
  public UseCouponActivity_ViewBinding(UseCouponActivity target) {
    // Uses the window's decor view as the lookup root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UseCouponActivity_ViewBinding(UseCouponActivity target, View source) {
    this.target = target;

    target.manjTv = Utils.findRequiredViewAsType(source, R.id.manj_tv, "field 'manjTv'", TextView.class);
    target.tokenTv = Utils.findRequiredViewAsType(source, R.id.token_tv, "field 'tokenTv'", TextView.class);
    target.qrImg = Utils.findRequiredViewAsType(source, R.id.qr_img, "field 'qrImg'", ImageView.class);
    target.codeTv = Utils.findRequiredViewAsType(source, R.id.code_tv, "field 'codeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UseCouponActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.manjTv = null;
    target.tokenTv = null;
    target.qrImg = null;
    target.codeTv = null;
  }
}
