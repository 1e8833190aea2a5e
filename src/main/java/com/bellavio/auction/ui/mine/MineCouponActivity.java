/*
 * Shows four coupon lists in a ViewPager under a tab bar. Each page is a CouponFragment built by
 * newInstance with index 0 to 3, in the same order as the tab titles. The tab layout is bound to
 * the pager after the adapter is set.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.widget.FragAdapter;
import com.bellavio.auction.widget.OrderTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的商家券
 */
public class MineCouponActivity extends IBaseActivity {
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.Order_tabLayout)
    OrderTabLayout OrderTabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
    }

    @Override
    public void initData() {
        setTitle("我的商家券");
        // Titles and fragment indices must stay in the same order, because the tab layout follows
        // the pager's position.
        OrderTabLayout.setTitle("全部", "未使用", "已使用", "已过期");
        List<Fragment> list = new ArrayList<>();
        new CouponFragment();
        list.add(CouponFragment.newInstance(0));
        new CouponFragment();
        list.add(CouponFragment.newInstance(1));
        new CouponFragment();
        list.add(CouponFragment.newInstance(2));
        new CouponFragment();
        list.add(CouponFragment.newInstance(3));
        viewPager.setAdapter(new FragAdapter(getSupportFragmentManager(), list));
        OrderTabLayout.setViewPager(viewPager);
    }
}
