/*
 * Wires a DetailActivity to its layout by finding each required view under a root view, storing
 * the views in the activity's fields and attaching click listeners. Thirteen views get a listener,
 * and every one forwards to the same target.onClick, so that method must tell the clicks apart by
 * the view it receives. Each clickable view is also kept in a private field of this class because
 * unbind needs it to detach the listener, including for views the activity holds no field for. The
 * binding is single-use: unbind clears everything, and a second call throws.
 */
package com.bellavio.auction.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bellavio.auction.R;
import com.bellavio.auction.widget.CircleImageView;
import com.bellavio.auction.widget.CustomTabLayout;

public class DetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here marks the bindings as already
   * released.
   */
  private DetailActivity target;

  /**
   * Fields like this one hold only clickable views, so unbind can still reach them after the
   * activity's own fields are nulled.
   */
  private View view2131297021;

  private View view2131296379;

  private View view2131296891;

  private View view2131296388;

  private View view2131296740;

  private View view2131296368;

  private View view2131296307;

  private View view2131296421;

  private View view2131296477;

  private View view2131296296;

  private View view2131296551;

  private View view2131296563;

  private View view2131296489;

  /**
   * Uses the window's decor view as the root, so every id is searched for across the whole
   * activity window. The views must already be in the window when this runs, or the required
   * lookups fail.
   */
  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so the anonymous listeners below can capture it. They call the activity
   * directly rather than through this.target, which is why unbind must also detach them.
   */
  @UiThread
  public DetailActivity_ViewBinding(final DetailActivity target, View source) {
    this.target = target;

    // One local is reused for each clickable view, so each view is stored in its field before the
    // next lookup replaces it.
    View view;
    // If toast_view is absent, the lookup fails with an exception whose message names the field
    // and the method. It is typed as a plain View, so it needs no cast.
    view = Utils.findRequiredView(source, R.id.toast_view, "field 'toastView' and method 'onClick'");
    target.toastView = view;
    view2131297021 = view;
    // Butterknife's DebouncingOnClickListener shares one gate with every other such listener. A
    // burst of taps, even on different views, therefore reaches onClick only once until the gate
    // reopens on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views bound as fields only, with no listener, are cast to the declared class during lookup
    // and raise an exception if the layout holds a different type.
    target.productNTv = Utils.findRequiredViewAsType(source, R.id.productn_tv, "field 'productNTv'", TextView.class);
    target.num = Utils.findRequiredViewAsType(source, R.id.num, "field 'num'", TextView.class);
    target.shengmTv = Utils.findRequiredViewAsType(source, R.id.shengm_tv, "field 'shengmTv'", TextView.class);
    target.qpjTv = Utils.findRequiredViewAsType(source, R.id.qpj_tv, "field 'qpjTv'", TextView.class);
    target.jjfdTv = Utils.findRequiredViewAsType(source, R.id.jjfd_tv, "field 'jjfdTv'", TextView.class);
    target.dcxhTv = Utils.findRequiredViewAsType(source, R.id.dcxh_tv, "field 'dcxhTv'", TextView.class);
    target.djsTv = Utils.findRequiredViewAsType(source, R.id.djs_tv, "field 'djsTv'", TextView.class);
    target.fblTv = Utils.findRequiredViewAsType(source, R.id.fbl_tv, "field 'fblTv'", TextView.class);
    target.bdjTv = Utils.findRequiredViewAsType(source, R.id.bdj_tv, "field 'bdjTv'", TextView.class);
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'priceTv'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.scjTv = Utils.findRequiredViewAsType(source, R.id.scj_tv, "field 'scjTv'", TextView.class);
    // Here the view is found first and cast separately because the raw View is also needed for the
    // listener field. A chujia_tv that is not a Button fails in castView.
    view = Utils.findRequiredView(source, R.id.chujia_tv, "field 'chujiaTv' and method 'onClick'");
    target.chujiaTv = Utils.castView(view, R.id.chujia_tv, "field 'chujiaTv'", Button.class);
    view2131296379 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", ConvenientBanner.class);
    view = Utils.findRequiredView(source, R.id.read_img, "field 'readImg' and method 'onClick'");
    target.readImg = Utils.castView(view, R.id.read_img, "field 'readImg'", ImageView.class);
    view2131296891 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.customTabLayout = Utils.findRequiredViewAsType(source, R.id.customTabLayout, "field 'customTabLayout'", CustomTabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.millTv = Utils.findRequiredViewAsType(source, R.id.mill_tv, "field 'millTv'", TextView.class);
    target.minuteTv = Utils.findRequiredViewAsType(source, R.id.minute_tv, "field 'minuteTv'", TextView.class);
    target.secondTv = Utils.findRequiredViewAsType(source, R.id.second_tv, "field 'secondTv'", TextView.class);
    // The headerImg fields use the project's CircleImageView, so the layout must declare that
    // class at these ids or the typed lookup fails.
    target.headerImg1 = Utils.findRequiredViewAsType(source, R.id.header_img1, "field 'headerImg1'", CircleImageView.class);
    target.phoneTv1 = Utils.findRequiredViewAsType(source, R.id.phone_tv1, "field 'phoneTv1'", TextView.class);
    target.cjnumTv = Utils.findRequiredViewAsType(source, R.id.cjnum_tv, "field 'cjnumTv'", TextView.class);
    target.addressTv1 = Utils.findRequiredViewAsType(source, R.id.address_tv1, "field 'addressTv1'", TextView.class);
    target.timeTv1 = Utils.findRequiredViewAsType(source, R.id.time_tv1, "field 'timeTv1'", TextView.class);
    target.priceTv1 = Utils.findRequiredViewAsType(source, R.id.price_tv1, "field 'priceTv1'", TextView.class);
    target.headerImg2 = Utils.findRequiredViewAsType(source, R.id.header_img2, "field 'headerImg2'", CircleImageView.class);
    target.phoneTv2 = Utils.findRequiredViewAsType(source, R.id.phone_tv2, "field 'phoneTv2'", TextView.class);
    target.addressTv2 = Utils.findRequiredViewAsType(source, R.id.address_tv2, "field 'addressTv2'", TextView.class);
    target.timeTv2 = Utils.findRequiredViewAsType(source, R.id.time_tv2, "field 'timeTv2'", TextView.class);
    target.endToast = Utils.findRequiredViewAsType(source, R.id.end_toast, "field 'endToast'", TextView.class);
    target.priceTv2 = Utils.findRequiredViewAsType(source, R.id.price_tv2, "field 'priceTv2'", TextView.class);
    target.headerImg3 = Utils.findRequiredViewAsType(source, R.id.header_img3, "field 'headerImg3'", CircleImageView.class);
    target.phoneTv3 = Utils.findRequiredViewAsType(source, R.id.phone_tv3, "field 'phoneTv3'", TextView.class);
    target.addressTv3 = Utils.findRequiredViewAsType(source, R.id.address_tv3, "field 'addressTv3'", TextView.class);
    target.timeTv3 = Utils.findRequiredViewAsType(source, R.id.time_tv3, "field 'timeTv3'", TextView.class);
    target.priceTv3 = Utils.findRequiredViewAsType(source, R.id.price_tv3, "field 'priceTv3'", TextView.class);
    // lingxView is kept as a plain View, so no type check happens and any view class with that id
    // is accepted.
    target.lingxView = Utils.findRequiredView(source, R.id.lingx_view, "field 'lingxView'");
    target.guanzhuIv = Utils.findRequiredViewAsType(source, R.id.guanzhu_iv, "field 'guanzhuIv'", ImageView.class);
    target.guanzhuTv = Utils.findRequiredViewAsType(source, R.id.guanzhu_tv, "field 'guanzhuTv'", TextView.class);
    // From here on, views are bound only for their click. The activity gets no field for them, so
    // the listener fields in this class are the only references this binding keeps.
    view = Utils.findRequiredView(source, R.id.close_img, "method 'onClick'");
    view2131296388 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ljck_tv, "method 'onClick'");
    view2131296740 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_order, "method 'onClick'");
    view2131296368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.agreemen_tv, "method 'onClick'");
    view2131296307 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.detail_tv, "method 'onClick'");
    view2131296421 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.guanzhu_ll, "method 'onClick'");
    view2131296477 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // add and jian use the same onClick path as every other clickable view, so any difference in
    // their effect must come from onClick checking the view's id.
    view = Utils.findRequiredView(source, R.id.add, "method 'onClick'");
    view2131296296 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.jian, "method 'onClick'");
    view2131296551 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.kefu_tv, "method 'onClick'");
    view2131296563 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.history, "method 'onClick'");
    view2131296489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Every activity field set in the constructor is nulled, then each listener is removed from its
   * view, so none of the listeners set here still points back to the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    DetailActivity target = this.target;
    // This check runs before anything is cleared, so a repeated call throws without touching the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these fields are null, so any later use of them by the activity throws a
    // NullPointerException.
    target.toastView = null;
    target.productNTv = null;
    target.num = null;
    target.shengmTv = null;
    target.qpjTv = null;
    target.jjfdTv = null;
    target.dcxhTv = null;
    target.djsTv = null;
    target.fblTv = null;
    target.bdjTv = null;
    target.priceTv = null;
    target.titleTv = null;
    target.scjTv = null;
    target.chujiaTv = null;
    target.banner = null;
    target.readImg = null;
    target.customTabLayout = null;
    target.viewpager = null;
    target.appBarLayout = null;
    target.millTv = null;
    target.minuteTv = null;
    target.secondTv = null;
    target.headerImg1 = null;
    target.phoneTv1 = null;
    target.cjnumTv = null;
    target.addressTv1 = null;
    target.timeTv1 = null;
    target.priceTv1 = null;
    target.headerImg2 = null;
    target.phoneTv2 = null;
    target.addressTv2 = null;
    target.timeTv2 = null;
    target.endToast = null;
    target.priceTv2 = null;
    target.headerImg3 = null;
    target.phoneTv3 = null;
    target.addressTv3 = null;
    target.timeTv3 = null;
    target.priceTv3 = null;
    target.lingxView = null;
    target.guanzhuIv = null;
    target.guanzhuTv = null;

    // Each view keeps its listener until it is cleared here. The listener holds the activity, so
    // skipping one would keep the activity reachable for as long as that view is.
    view2131297021.setOnClickListener(null);
    view2131297021 = null;
    view2131296379.setOnClickListener(null);
    view2131296379 = null;
    view2131296891.setOnClickListener(null);
    view2131296891 = null;
    view2131296388.setOnClickListener(null);
    view2131296388 = null;
    view2131296740.setOnClickListener(null);
    view2131296740 = null;
    view2131296368.setOnClickListener(null);
    view2131296368 = null;
    view2131296307.setOnClickListener(null);
    view2131296307 = null;
    view2131296421.setOnClickListener(null);
    view2131296421 = null;
    view2131296477.setOnClickListener(null);
    view2131296477 = null;
    view2131296296.setOnClickListener(null);
    view2131296296 = null;
    view2131296551.setOnClickListener(null);
    view2131296551 = null;
    view2131296563.setOnClickListener(null);
    view2131296563 = null;
    view2131296489.setOnClickListener(null);
    view2131296489 = null;
  }
}
