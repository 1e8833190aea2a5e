package com.bellavio.auction.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A CustomTabLayout of its own look (its layout gives the tabs). */
public class OrderTabLayout extends CustomTabLayout {

    public OrderTabLayout(Context context) {
        super(context);
    }

    public OrderTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
