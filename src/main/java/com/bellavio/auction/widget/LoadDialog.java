package com.bellavio.auction.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.bellavio.auction.R;

/**
 * The app's modal spinner: one at a time, not counted. show on a screen that shows it already does
 * nothing; dismiss is safe when nothing shows or the screen is gone.
 */
public class LoadDialog {

    private static Dialog dialog;
    private static Context owner;

    public static void show(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing() && owner == context) {
            return;
        }
        dismiss();
        owner = context;
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss(Context context) {
        if (dialog != null && owner == context) {
            dismiss();
        }
    }

    private static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // The window went away with its activity.
            }
            dialog = null;
            owner = null;
        }
    }
}
