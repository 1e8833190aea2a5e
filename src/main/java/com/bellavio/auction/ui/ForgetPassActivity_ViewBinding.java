/*
 * Connects the views of the forgot-password layout to ForgetPassActivity's fields and sends clicks
 * on the code and next views to its onClick. unbind reverses this. The constructor looks up each
 * view by id under the source view and fails if a required view is missing or has the wrong type.
 * unbind may run only once, because a second call throws.
 */
package com.bellavio.auction.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellavio.auction.R;
import com.bellavio.auction.widget.ClearEditText;

public class ForgetPassActivity_ViewBinding implements Unbinder {
  private ForgetPassActivity target;

  /**
   * These references are kept so that unbind can remove the listener from the same view it was set
   * on.
   */
  private View codeTvView;

  private View nextTvView;

  @UiThread
  public ForgetPassActivity_ViewBinding(ForgetPassActivity target) {
    // The window's decor view is used as the search root, so the activity's content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPassActivity_ViewBinding(final ForgetPassActivity target, View source) {
    this.target = target;

    View view;
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", ClearEditText.class);
    target.phoneParent = Utils.findRequiredViewAsType(source, R.id.phone_parent, "field 'phoneParent'", LinearLayout.class);
    target.codePhone = Utils.findRequiredViewAsType(source, R.id.code_phone, "field 'codePhone'", ClearEditText.class);
    target.codeParent = Utils.findRequiredViewAsType(source, R.id.code_parent, "field 'codeParent'", LinearLayout.class);
    // This single lookup serves two purposes: it fills the codeTv field and it receives the click
    // listener below.
    view = Utils.findRequiredView(source, R.id.code_tv, "field 'codeTv' and method 'onClick'");
    target.codeTv = Utils.castView(view, R.id.code_tv, "field 'codeTv'", TextView.class);
    codeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_tv, "method 'onClick'");
    nextTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPassActivity target = this.target;
    // target is cleared before the fields are nulled, so a repeated unbind fails here instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editPhone = null;
    target.phoneParent = null;
    target.codePhone = null;
    target.codeParent = null;
    target.codeTv = null;

    // The listeners are removed because each anonymous listener holds a reference to target.
    codeTvView.setOnClickListener(null);
    codeTvView = null;
    nextTvView.setOnClickListener(null);
    nextTvView = null;
  }
}
