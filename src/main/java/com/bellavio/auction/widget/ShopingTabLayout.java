package com.bellavio.auction.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A CustomTabLayout of its own look (its layout gives the tabs). */
public class ShopingTabLayout extends CustomTabLayout {

    public ShopingTabLayout(Context context) {
        super(context);
    }

    public ShopingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
