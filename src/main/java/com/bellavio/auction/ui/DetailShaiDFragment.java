/*
 * Fragment whose only setup is naming its layout for BaseFragment; initViews leaves the inflated
 * view untouched.
 */
package com.bellavio.auction.ui;

import android.view.View;

import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;

public class DetailShaiDFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_shaid;
    }

    @Override
    public void initViews(View view) {

    }

}
