/*
 * A dialog built from the dialog_pass_in layout whose next_tv button calls the registered
 * callback.
 */
package com.bellavio.auction.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bellavio.auction.R;

import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * 流拍弹框: the period ended without a sale; its button goes on to the next period.
 */
public class PassInDialog extends Dialog {

    public interface CallBack {
        void next();
    }

    private CallBack callBack;

    public PassInDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_pass_in);
        // Must follow setContentView, because binding looks up next_tv in the dialog's view.
        ButterKnife.bind(this);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @OnClick(R.id.next_tv)
    public void onClick() {
        // Only notifies the callback; the dialog stays open unless the callback closes it.
        if (callBack != null) {
            callBack.next();
        }
    }
}
