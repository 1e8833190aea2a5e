/*
 * Binds the row holder of MineCompeteAdapter to its views. The constructor looks up each view of
 * an inflated row by resource id and stores it in the matching holder field. unbind() clears every
 * field and the stored holder, and only one call to it is allowed. Each lookup is a required one,
 * so a row layout that lacks one of these ids fails as soon as the holder is built.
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

public class MineCompeteAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; unbind() sets it to null, and that null is how a
   * second unbind() is detected.
   */
  private MineCompeteAdapter.ViewHolder target;

  @UiThread
  public MineCompeteAdapter$ViewHolder_ViewBinding(MineCompeteAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Butter Knife's required lookup throws IllegalStateException when the id is missing from the
    // row or the view cannot be cast to the given class; the quoted field name only serves that
    // exception's message.
    target.imgView = Utils.findRequiredViewAsType(source, R.id.img_view, "field 'imgView'", ImageView.class);
    target.typeImg = Utils.findRequiredViewAsType(source, R.id.type_img, "field 'typeImg'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    // Fields declared as plain View use the uncast lookup, so only the id has to be present.
    target.jiesView = Utils.findRequiredView(source, R.id.jies_view, "field 'jiesView'");
    target.jiesTv = Utils.findRequiredViewAsType(source, R.id.jies_tv, "field 'jiesTv'", TextView.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'statusTv'", TextView.class);
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'priceTv'", TextView.class);
    target.numText = Utils.findRequiredViewAsType(source, R.id.num_text, "field 'numText'", TextView.class);
    target.numTv = Utils.findRequiredViewAsType(source, R.id.num_tv, "field 'numTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.jingmTv = Utils.findRequiredViewAsType(source, R.id.jingm_tv, "field 'jingmTv'", TextView.class);
    target.btn1 = Utils.findRequiredViewAsType(source, R.id.btn_1, "field 'btn1'", TextView.class);
    target.btn2 = Utils.findRequiredViewAsType(source, R.id.btn_2, "field 'btn2'", TextView.class);
    target.btnView = Utils.findRequiredView(source, R.id.btn_view, "field 'btnView'");
    target.chengjView = Utils.findRequiredView(source, R.id.chengj_view, "field 'chengjView'");
    target.chengjTv = Utils.findRequiredViewAsType(source, R.id.chengj_tv, "field 'chengjTv'", TextView.class);
    target.tuihTv = Utils.findRequiredViewAsType(source, R.id.tuih_tv, "field 'tuihTv'", TextView.class);
    target.jsTv = Utils.findRequiredViewAsType(source, R.id.js_tv, "field 'jsTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineCompeteAdapter.ViewHolder target = this.target;
    // A second unbind() call fails loudly here instead of silently nulling an already cleared
    // holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the holder stays reachable only
    // through the local variable for the rest of this method.
    this.target = null;

    target.imgView = null;
    target.typeImg = null;
    target.nameTv = null;
    target.jiesView = null;
    target.jiesTv = null;
    target.statusTv = null;
    target.priceTv = null;
    target.numText = null;
    target.numTv = null;
    target.timeTv = null;
    target.jingmTv = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btnView = null;
    target.chengjView = null;
    target.chengjTv = null;
    target.tuihTv = null;
    target.jsTv = null;
  }
}
