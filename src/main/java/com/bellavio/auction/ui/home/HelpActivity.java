/*
 * Help screen that sets its layout and title, turning whiteStatus off before super.onCreate so the
 * base activity sees the value.
 */
package com.bellavio.auction.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;

public class HelpActivity extends IBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        whiteStatus = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    @Override
    public void initData() {
        setTitle("帮助");
    }
}
