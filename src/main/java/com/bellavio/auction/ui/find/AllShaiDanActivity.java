/*
 * Shows a paged list fetched from "api/Sunburn/getAuctionSunburn" in a pull-to-refresh
 * RecyclerView. initData wires the refresh header and the load-more footer, and both listeners
 * change the shared page counter before calling sunBurn. sunBurn posts the page number, parses the
 * reply and hands the items to the adapter, clearing it only when page is 1. Every response ends
 * in showToastView, which stops the refresh and load animations and shows the empty hint when the
 * adapter holds nothing. Tapping that hint shows a loading dialog, which the callbacks dismiss,
 * and reloads.
 */
package com.bellavio.auction.ui.find;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.ShaiDanBean;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.mine.ShaiDanedAdapter;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.widget.LoadMoreFooterView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AllShaiDanActivity extends IBaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.toast_view)
    View toastView;
    private ShaiDanedAdapter adapter;
    private Call call;
    /**
     * Holds only the most recently parsed page, not the whole list shown.
     */
    private List<ShaiDanBean> list;
    /**
     * One-based page index shared by both listeners and sunBurn; page 1 means the adapter contents
     * are replaced rather than added to.
     */
    private int page = 1;
    private LoadMoreFooterView loadMoreFooterView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
    }

    @Override
    public void initData() {
        setTitle("全部晒单");

        adapter = new ShaiDanedAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Draws a bg_color gap 10 scaled height units thick between rows, and also above the first
        // row and below the last.
        RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create();
        recycler.addItemDecoration(itemDecoration);
        recycler.setAdapter(adapter);
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        MaterialHeader m = new MaterialHeader(mContext);
        m.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(m);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Going back to page 1 and clearing no-more-data reopens paging after an earlier
                // empty page ended it.
                page = 1;
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                sunBurn();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request, so sunBurn always sends the page being
                // asked for.
                page += 1;
                sunBurn();
            }
        });
        // The first load runs with page still at 1.
        sunBurn();
    }

    private void sunBurn() {
        // The request body carries only the page number.
        HashMap map = new HashMap<>();
        map.put("page", page);
        call = NetHelper.rawPost("api/Sunburn/getAuctionSunburn", map);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Both animations are stopped because the same callback serves refresh,
                    // load-more and the retry tap.
                    LoadDialog.dismiss(mContext);
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    ResponseBody body = response.body();
                    // Falls back to the error body so a server error reply is still parsed for its
                    // code.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Only code 1 counts as success; optInt yields 0 when "code" is missing,
                        // which takes the end-of-list branch.
                        if (code == 1) {
                            list = JSON.parseArray(jsonObject.optString("data"), ShaiDanBean.class);
                            // A refresh after three pages resets page to 1, so the old rows are
                            // cleared here before the new page is added, or when it is empty.
                            if (page == 1) {
                                adapter.clear();
                            }
                            if (list != null && list.size() > 0) {
                                adapter.setData(list);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                // An empty page marks the end, so the layout stops offering
                                // load-more and the footer shows its end state.
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        // With no body at all the footer goes back to loading and paging stays
                        // open.
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors are only logged; the footer returns to loading and paging is
                    // not ended, and the next load-more asks for this page again.
                    if (page > 1) {
                        page--;
                    }
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                }
                // Runs after every outcome above, including the exception path.
                showToastView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    LoadDialog.dismiss(mContext);
                    // The next load-more asks for the failed page again.
                    if (page > 1) {
                        page--;
                    }
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    showToastView();
                    // Only a connection failure gets a toast; other failures just update the
                    // footer and empty hint.
                    if (throwable instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    // Shows the empty hint when the list has no items
    private void showToastView() {
        // Finishing the animations here also covers onFailure, which does not stop them itself.
        try {
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
            // Both may be unset if a reply arrives before the views and adapter are ready.
            if (toastView != null && adapter != null) {
                int count = adapter.getItemCount();
                if (count == 0) {
                    toastView.setVisibility(View.VISIBLE);
                } else {
                    toastView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.toast_view)
    public void onClick(View view) {
        // Reloads with whatever page is current rather than resetting it to 1, and reopens
        // paging that an empty or failed first load ended.
        LoadDialog.show(mContext);
        refreshLayout.setNoMoreData(false);
        sunBurn();
    }
}
