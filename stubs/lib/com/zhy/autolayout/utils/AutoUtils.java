/* Stand-in for AutoLayout's AutoUtils (the library is not served by any registry). */
package com.zhy.autolayout.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Turns sizes of the app's design drawings (750 × 1334 pixels) into pixels of this screen.
 */
public class AutoUtils {

    private static final int DESIGN_WIDTH = 750;
    private static final int DESIGN_HEIGHT = 1334;

    private static DisplayMetrics screen() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getPercentWidthSize(int val) {
        return (int) ((long) val * screen().widthPixels / DESIGN_WIDTH);
    }

    public static int getPercentHeightSize(int val) {
        return (int) ((long) val * screen().heightPixels / DESIGN_HEIGHT);
    }

    /** The larger of the two scalings. */
    public static int getPercentHeightSizeBigger(int val) {
        return Math.max(getPercentWidthSize(val), getPercentHeightSize(val));
    }

    /** Scales the view's fixed size, margins and padding, given in design pixels. */
    public static void auto(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = getPercentWidthSize(params.width);
            }
            if (params.height > 0) {
                params.height = getPercentHeightSize(params.height);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(getPercentWidthSize(margins.leftMargin), getPercentHeightSize(margins.topMargin),
                        getPercentWidthSize(margins.rightMargin), getPercentHeightSize(margins.bottomMargin));
            }
        }
        view.setPadding(getPercentWidthSize(view.getPaddingLeft()), getPercentHeightSize(view.getPaddingTop()),
                getPercentWidthSize(view.getPaddingRight()), getPercentHeightSize(view.getPaddingBottom()));
    }
}
