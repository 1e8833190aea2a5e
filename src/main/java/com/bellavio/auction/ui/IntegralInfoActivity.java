/*
 * Shows the user's current score above two tabs, income details and expense details, each holding
 * one IntegralInfoFragment. The income tab passes an empty type, so its request carries no type
 * parameter, while the expense tab passes "out".
 */
package com.bellavio.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.widget.FragAdapter;
import com.bellavio.auction.widget.ShopingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class IntegralInfoActivity extends IBaseActivity {

  @BindView(R.id.integral_tv)
  TextView integralTv;
  @BindView(R.id.tabLayout)
  ShopingTabLayout tabLayout;
  @BindView(R.id.viewPager)
  ViewPager viewPager;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_integral_info);
  }

  @Override public void initData() {
    setTitle("积分明细");
    // The score is turned into a string by concatenation, so setText receives text rather than a
    // resource id.
    integralTv.setText(User.getScore()+"");
    // The titles must stay in the same order as the fragments added below.
    tabLayout.setTitle("收入明细","支出明细");
    List<Fragment> fragments=new ArrayList<>();
    IntegralInfoFragment inIntegra=new IntegralInfoFragment();
    // The empty type leads IntegralInfoFragment to leave out the type parameter.
    fragments.add(IntegralInfoFragment.newInstance(""));
    IntegralInfoFragment outIntegra=new IntegralInfoFragment();
    fragments.add(IntegralInfoFragment.newInstance("out"));
    viewPager.setAdapter(new FragAdapter(getSupportFragmentManager(),fragments));
    tabLayout.setViewPager(viewPager);
  }
}
