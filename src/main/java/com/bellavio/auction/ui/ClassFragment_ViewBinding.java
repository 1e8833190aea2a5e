/*
 * Wires a ClassFragment to its layout. The constructor looks up each required view under the given
 * root, stores it in the fragment's fields, and registers a click listener on the empty view that
 * forwards to the fragment's onClick. unbind reverses this once by clearing the fields and the
 * listener.
 */
package com.bellavio.auction.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellavio.auction.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ClassFragment_ViewBinding implements Unbinder {
  private ClassFragment target;

  private View view2131296445;

  /**
   * A required view that is missing from source, or is of the wrong type, makes the Utils lookup
   * fail with an exception whose message names the field.
   */
  @UiThread
  public ClassFragment_ViewBinding(final ClassFragment target, View source) {
    this.target = target;

    target.statusTv = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'statusTv'", TextView.class);
    target.leftRecycle = Utils.findRequiredViewAsType(source, R.id.left_recycle, "field 'leftRecycle'", RecyclerView.class);
    target.rightRecycle = Utils.findRequiredViewAsType(source, R.id.right_recycle, "field 'rightRecycle'", RecyclerView.class);
    target.rightEmpty = Utils.findRequiredViewAsType(source, R.id.right_empty, "field 'rightEmpty'", LinearLayout.class);
    target.progressView = Utils.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    View view = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView' and method 'onClick'");
    target.emptyView = view;
    view2131296445 = view;
    // The anonymous listener holds the constructor's target, not the field, so it keeps the
    // fragment reachable until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClassFragment target = this.target;
    // A second unbind throws here, so the owner must call it only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusTv = null;
    target.leftRecycle = null;
    target.rightRecycle = null;
    target.rightEmpty = null;
    target.progressView = null;
    target.emptyView = null;
    target.refreshLayout = null;

    view2131296445.setOnClickListener(null);
    view2131296445 = null;
  }
}
