/*
 * Shows a bottom-anchored dialog of stacked text buttons. The Builder fills a new sheet's fields
 * and shows it through the fragment manager. onCreateDialog turns those fields into one button per
 * choice plus a trailing cancel button. onDismiss then tells the listener whether a choice was
 * made: isCancel starts true and only a choice button clears it, so closing by the cancel button,
 * back or an outside touch reports a cancel.
 */
package com.bellavio.auction.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellavio.auction.R;

/**
 * A sheet of choices at the bottom of the screen, with a cancel button below them.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        /**
         * isCancel is false only when a choice button closed the sheet.
         */
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        /**
         * index follows the order of otherContents.
         */
        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private String cancelContent;
    /**
     * Empty by default, so a sheet with no choices shows only the cancel button.
     */
    private String[] otherContents = {};
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    private boolean isCancel = true;

    /**
     * The context argument is not used; the builder needs only the fragment manager.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        LinearLayout sheet = new LinearLayout(getActivity());
        sheet.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < otherContents.length; i++) {
            // A per-button copy of the index, so the second choice reports 1.
            final int index = i;
            sheet.addView(button(otherContents[i], v -> {
                // Cleared before dismiss, so that onDismiss, which runs afterwards, reports a
                // choice rather than a cancel.
                isCancel = false;
                if (listener != null) {
                    listener.onOtherButtonClick(this, index);
                }
                dismiss();
            }));
        }
        // Cancel only dismisses, which leaves isCancel true.
        sheet.addView(button(cancelContent, v -> dismiss()));
        dialog.setContentView(sheet);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width with wrapped height, together with bottom gravity, makes the sheet span the
        // foot of the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private TextView button(String text, android.view.View.OnClickListener onClick) {
        // Not getLayoutInflater(): a DialogFragment's builds the dialog, which is being built here.
        TextView button = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_action_sheet, null);
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every way the dialog closes, after any button's handler has run.
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        /**
         * Each builder owns one new sheet. It can set the private fields directly because it is
         * nested in the sheet's class.
         */
        private final ActionSheet sheet = new ActionSheet();

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelContent(String cancelContent) {
            sheet.cancelContent = cancelContent;
            return this;
        }

        public Builder setOtherContents(String... otherContents) {
            sheet.otherContents = otherContents;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            // Shown under the tag "actionSheet"; the caller gets the sheet back and can dismiss
            // it.
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
