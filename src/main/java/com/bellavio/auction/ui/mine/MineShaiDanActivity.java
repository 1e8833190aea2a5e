/*
 * Shows two tabs: orders waiting for a shai dan post, and the member's own posts. initData builds
 * both fragments, keeps the first in waiting and reloads whichever tab becomes selected, so each
 * tab is fresh when the member returns to it. PostsFragment loads the first page of posts when
 * created and on each selection, replacing what it showed.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.ShaiDanBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.widget.FragAdapter;
import com.bellavio.auction.widget.OrderTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import butterknife.BindView;

/**
 * 我的晒单: the won orders waiting for a shai dan, and the member's own posts.
 */
public class MineShaiDanActivity extends IBaseActivity {

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.Order_tabLayout)
    OrderTabLayout orderTabLayout;

    /**
     * Held so the page listener can call refresh on the first tab.
     */
    private ShaiDaningFragment waiting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
    }

    @Override
    public void initData() {
        setTitle("我的晒单");
        orderTabLayout.setTitle("待晒单", "已晒单");
        waiting = new ShaiDaningFragment();
        List<Fragment> list = new ArrayList<>();
        list.add(waiting);
        list.add(new PostsFragment());
        viewPager.setAdapter(new FragAdapter(getSupportFragmentManager(), list));
        orderTabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 is the waiting tab and page 1 the posts tab, in the order they were added
                // to list.
                if (position == 0) {
                    waiting.refresh();
                } else {
                    ((PostsFragment) list.get(1)).load();
                }
            }
        });
    }

    /** The member's own shai dan posts. */
    public static class PostsFragment extends BaseFragment {

        @BindView(R.id.recycler)
        RecyclerView recycler;
        @BindView(R.id.toast_view)
        View toastView;

        private ShaiDanedAdapter adapter;

        @Override
        public int getLayoutId() {
            return R.layout.recyclerview_layout;
        }

        @Override
        public void initViews(View root) {
            adapter = new ShaiDanedAdapter(mContext);
            recycler.setLayoutManager(new LinearLayoutManager(mContext));
            recycler.setAdapter(adapter);
            load();
        }

        void load() {
            // A selection can come before initViews has made the adapter; there is then nothing to
            // fill, and initViews loads on its own.
            if (adapter == null) {
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("member_id", User.getMemberId());
            // Only the first page is requested.
            map.put("page", 1);
            NetHelper.post(mContext, "api/Sunburn/getAuctionSunburn", map, "获取晒单失败", answer -> {
                // The list is cleared before the new rows go in, so a reload replaces it rather
                // than growing it.
                adapter.clear();
                adapter.setData(JSON.parseArray(answer.optString("data"), ShaiDanBean.class));
                // The toast view shows when the answer holds no posts.
                toastView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            });
        }
    }
}
