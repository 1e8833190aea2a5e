/*
 * Connects RegisterActivity's annotated fields to the views found under a source view and routes
 * clicks on four views to RegisterActivity.onClick; unbind undoes both. The one-argument
 * constructor uses the activity window's decor view as the source. A view that is both a field and
 * a click target is looked up once, cast, stored in the field and given the listener. Each
 * clickable view is also kept in its own View field here so unbind can detach its listener later.
 */
package com.bellavio.auction.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellavio.auction.R;
import com.bellavio.auction.widget.ClearEditText;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the binding as already released.
   */
  private RegisterActivity target;

  /**
   * Each of the four View fields holds one clickable view, kept only so unbind can remove its
   * listener.
   */
  private View view2131296392;

  private View view2131296305;

  private View view2131296898;

  private View view2131296306;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id is
    // missing from the source. A layout without one of these ids therefore fails at bind time
    // rather than later with a null field.
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", ClearEditText.class);
    target.phoneParent = Utils.findRequiredViewAsType(source, R.id.phone_parent, "field 'phoneParent'", LinearLayout.class);
    target.codePhone = Utils.findRequiredViewAsType(source, R.id.code_phone, "field 'codePhone'", ClearEditText.class);
    target.codeParent = Utils.findRequiredViewAsType(source, R.id.code_parent, "field 'codeParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.code_tv, "field 'codeTv' and method 'onClick'");
    target.codeTv = Utils.castView(view, R.id.code_tv, "field 'codeTv'", TextView.class);
    view2131296392 = view;
    // DebouncingOnClickListener drops clicks that arrive before a reset it posts to the main
    // thread has run, so a double tap produces one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.editPass = Utils.findRequiredViewAsType(source, R.id.edit_pass, "field 'editPass'", ClearEditText.class);
    target.editYqm = Utils.findRequiredViewAsType(source, R.id.edit_yqm, "field 'editYqm'", ClearEditText.class);
    target.passParent = Utils.findRequiredViewAsType(source, R.id.pass_parent, "field 'passParent'", LinearLayout.class);
    target.yqmParent = Utils.findRequiredViewAsType(source, R.id.yqm_parent, "field 'yqmParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.agree_check, "field 'agreeCheck' and method 'onClick'");
    target.agreeCheck = Utils.castView(view, R.id.agree_check, "field 'agreeCheck'", ImageView.class);
    view2131296305 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // register_tv and agree_view have no field in the activity, so they only get a listener.
    view = Utils.findRequiredView(source, R.id.register_tv, "method 'onClick'");
    view2131296898 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.agree_view, "method 'onClick'");
    view2131296306 = view;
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
    RegisterActivity target = this.target;
    // A second unbind throws, since target has already been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so any code still using them meets nulls.
    target.editPhone = null;
    target.phoneParent = null;
    target.codePhone = null;
    target.codeParent = null;
    target.codeTv = null;
    target.editPass = null;
    target.editYqm = null;
    target.passParent = null;
    target.yqmParent = null;
    target.agreeCheck = null;

    // Listeners are removed so the views no longer hold the anonymous listeners that point back to
    // target.
    view2131296392.setOnClickListener(null);
    view2131296392 = null;
    view2131296305.setOnClickListener(null);
    view2131296305 = null;
    view2131296898.setOnClickListener(null);
    view2131296898 = null;
    view2131296306.setOnClickListener(null);
    view2131296306 = null;
  }
}
