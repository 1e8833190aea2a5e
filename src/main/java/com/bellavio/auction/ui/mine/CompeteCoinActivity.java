/*
 * Shows the member's coin log as a paged list from api/freecoin/coinLog, with pull-to-refresh and
 * load-more. initData builds the list with dividers, installs a MaterialHeader and a
 * LoadMoreFooterView, and registers both listeners. Refresh resets page to 1; load-more requests
 * the current page. getInfo's callback clears the rows when page is 1, passes results to the
 * adapter, advances page and sets the footer state. An empty or non-success result marks the end
 * of the data. showToast then swaps between the list and the empty view, refresh_tv acts as retry
 * and onDestroy cancels the pending call.
 */
package com.bellavio.auction.ui.mine;

import android.graphics.Color;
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
import com.bellavio.auction.bean.IntegralBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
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
import retrofit2.Callback;
import retrofit2.Response;

public class CompeteCoinActivity extends IBaseActivity {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.toast_view)
    View toastView;

    private IntegralListAdapter adapter;
    /** The log shown: coins here, free coins in IncreaseCoinActivity. */
    protected String logPath = "api/freecoin/coinLog";
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * One-based page number sent with every request. It advances only after a non-empty page, so a
     * failed or empty load leaves the same page to be requested next time.
     */
    private int page = 1;
    /**
     * Latest request, replaced on every getInfo call and cancelled in onDestroy.
     */
    private Call call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
    }

    @Override
    public void initData() {
        setTitle("竞币明细");
        adapter = new IntegralListAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));

        // Divider of one AutoUtils-scaled unit in bg_color, drawn only between rows because the
        // first and last lines are hidden.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(1))
                .firstLineVisible(false)
                .lastLineVisible(false)
                .create());

        recycler.setAdapter(adapter);

        // Kept as a field because the response callback switches it between LOADING and THE_END.
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        MaterialHeader header = new MaterialHeader(mContext);
        header.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setBackgroundColor(Color.WHITE);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1 and clears the no-more-data flag. Without this,
                // load-more would stay disabled once the end had been reached. The page-1 branch
                // in the callback then replaces the old rows.
                page = 1;
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                getInfo();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more uses whatever page the last success left. For example, after pages 1
                // and 2 succeed, page is 3.
                getInfo();
            }
        });
        LoadDialog.show(mContext);
        getInfo();
    }

    private void getInfo() {
        // The map mixes a String member id with an int page.
        HashMap map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("page", page);
        call = NetHelper.rawGet(logPath, map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Both indicators are stopped before parsing, so they end even if parsing
                    // throws. finishLoadMore(0) ends with no delay.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore(0);
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    // For a non-2xx status the error body is parsed in the same way.
                    if (responseBody == null) {
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String value = responseBody.string();
                        JSONObject jsonObject = new JSONObject(value);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            List<IntegralBean> infoBeanList = JSON.parseArray(jsonObject.optString("data"), IntegralBean.class);
                            // Only the first page replaces the existing rows, an empty one too;
                            // later pages skip the clear.
                            if (page == 1) {
                                adapter.clear();
                            }
                            if (infoBeanList != null && infoBeanList.size() > 0) {
                                page++;
                                adapter.setData(infoBeanList);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                // An empty array means there are no further pages. setNoMoreData
                                // blocks load-more until a refresh resets the flag.
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            // A non-success code also ends paging, in the same way as an empty
                            // page.
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Evaluated after every response, so a first page with no records leaves only the
                // empty-state view visible.
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    LoadDialog.dismiss(mContext);
                    showToast();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    // Only a connection failure shows a toast; other failures just stop the
                    // indicators and update the views.
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Shows no toast. With zero adapter rows it hides the list and shows toastView, and otherwise
     * the reverse.
     */
    private void showToast() {
        try {
            int count = adapter.getItemCount();
            if (count == 0) {
                refreshLayout.setVisibility(View.GONE);
                toastView.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                toastView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Retry from the empty-state view. It requests the current page value again under the loading
     * dialog.
     */
    @OnClick(R.id.refresh_tv)
    public void onClick(View v) {
        LoadDialog.show(mContext);
        getInfo();
    }

    @Override
    protected void onDestroy() {
        // Stops the pending request; call is null only if getInfo never ran.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
