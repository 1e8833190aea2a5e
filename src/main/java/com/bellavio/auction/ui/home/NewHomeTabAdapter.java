package com.bellavio.auction.ui.home;

import android.content.Context;

import com.bellavio.auction.R;
import com.bellavio.auction.ui.ClassRightAdapter;

/**
 * The home tabs' two-column grid: the auction list's live rows as cards.
 */
public class NewHomeTabAdapter extends ClassRightAdapter {

    public NewHomeTabAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_home_tab;
    }
}
