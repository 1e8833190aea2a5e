/*
 * Fragment that shows a vertical list backed by HelpAdapter, with bg_color gaps 10 scaled height
 * units thick between rows and also above the first and below the last. The int type comes from
 * the arguments set by newInstance.
 */
package com.bellavio.auction.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.zhy.autolayout.utils.AutoUtils;

public class HelpFragment extends BaseFragment {
    /**
     * Read from the "type" argument; stays 0 when no arguments were set.
     */
    private int type;
    private HelpAdapter adapter;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    public static HelpFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        HelpFragment fragment = new HelpFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.recyclerview_layout;
    }


    @Override
    public void initViews(View root) {
        if (1 == type) {

        }

        adapter = new HelpAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Turns off the list's part in nested scrolling, so the list does not pass scroll events
        // on to an outer scrolling parent.
        recycler.setNestedScrollingEnabled(false);
        RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create();
        recycler.addItemDecoration(itemDecoration);
        recycler.setAdapter(adapter);
    }
}
