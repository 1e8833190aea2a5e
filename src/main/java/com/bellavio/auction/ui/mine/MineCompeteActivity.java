/*
 * Shows the member's auctions in four fixed tabs, each a MineCompeteFragment built with its own
 * type key, and opens on the tab given by the "position" extra. Selecting a tab refreshes that
 * tab's fragment, and currentPos tracks the selected tab so that PaySucc events from EventBus
 * reach the fragment being shown. The activity registers with EventBus in initData and unregisters
 * in onDestroy.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.PaySucc;
import com.bellavio.auction.ui.home.ContentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的竞拍
 * 竞拍状态 0正在竞拍，1已经购买到，2未购买到，3待付款
 */
public class MineCompeteActivity extends IBaseActivity {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.vp)
    ViewPager vp;

    private List<Fragment> tabFragments;

    /**
     * Index of the selected tab. It starts at the "position" extra and is updated on each page
     * selection.
     */
    private int currentPos;

    public int position;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minecompete);
    }

    @Override
    public void initData() {
        setTitle("我的竞拍");
        EventBus.getDefault().register(this);
        setTab();
    }

    private void setTab(){
        position = getIntent().getIntExtra("position",0);
        currentPos = position;
        List<String> tabIndicators;
        tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();
        tabIndicators.add("正在买");
        tabIndicators.add("已买到");
        tabIndicators.add("差价购");
        tabIndicators.add("待付款");
        List<String> types = new ArrayList<>();
        types.add("buying");
        types.add("buyed");
        types.add("nobuyed");
        types.add("nopay");
        // Fragment i goes with tab title i and type key i, so the three lists must keep the same
        // order.
        for (int i = 0; i < 4; i ++) {
            tabFragments.add(MineCompeteFragment.newInstance(types.get(i)));
        }
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(vp);
        // 创建ContentPagerAdapter
        ContentPagerAdapter contentAdapter = new ContentPagerAdapter(getSupportFragmentManager(), tabIndicators, tabFragments);

        // 设置ViewPager的最大缓存页面 &  "加载"Adapter
        vp.setOffscreenPageLimit(4);
        // The offscreen limit of 4 covers the other three pages, so no page is torn down when
        // switching tabs.
        vp.setAdapter(contentAdapter);
        // This is set before the listener is added, so the opening tab is not refreshed through
        // onPageSelected.
        vp.setCurrentItem(position);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    currentPos = position;
                    MineCompeteFragment fragment = (MineCompeteFragment) tabFragments.get(position);
                    fragment.refresh();
                }catch (Exception e){
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuss(PaySucc pay){
        try {
            if (pay != null){
                MineCompeteFragment fragment = (MineCompeteFragment) tabFragments.get(currentPos);
                if (currentPos == 0){
                    fragment.paySucc(pay.getPosition());
                }else {
                    fragment.remove(pay.getPosition());
                }
            }
        }catch (Exception e){}
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
