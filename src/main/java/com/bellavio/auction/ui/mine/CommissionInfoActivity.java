/*
 * Shows the signed-in member's commission records in a list fetched from api/team/freeCoinDetail.
 * initData sets up the adapter, turns off pull-to-refresh and starts the request under a loading
 * dialog. The Retrofit callback reads the JSON envelope, fills the adapter and sets the footer
 * state, then showToast switches between the list and the empty-state view based on the item
 * count. The refresh_tv click reissues the same request, and onDestroy cancels the last pending
 * call.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.CommissionInfoBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.widget.LoadMoreFooterView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommissionInfoActivity extends IBaseActivity {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.toast_view)
    View toastView;

    private CommissionAdapter adapter;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Page counter starting at 1. While it is 1, a non-empty result clears the adapter before
     * setData. Each non-empty result increments it.
     */
    private int page = 1;
    /**
     * Most recent request, kept so onDestroy can cancel it. Every getLogs call overwrites it.
     */
    private Call call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
    }

    @Override
    public void initData() {
        setTitle("佣金明细");
        adapter = new CommissionAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(adapter);
        // Pull-to-refresh is disabled, so the only way to reload is the refresh_tv click.
        refreshLayout.setEnableRefresh(false);
        LoadDialog.show(mContext);
        getLogs();
    }

    /**
     * Sends a GET with the member id only. The response envelope carries an int code, where 1
     * means success, and a data array parsed into CommissionInfoBean.
     */
    private void getLogs() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("member_id", User.getMemberId());
        call = NetHelper.rawGet("api/team/freeCoinDetail", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    // On a non-2xx status body() is null, so the error body goes through the same
                    // JSON parsing.
                    if (responseBody == null) {
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String value = responseBody.string();
                        JSONObject jsonObject = new JSONObject(value);
                        int code = jsonObject.optInt("code");
                        // Any code other than 1 is handled like an empty list: the data is marked
                        // as finished.
                        if (code == 1) {
                            List<CommissionInfoBean> infoBeanList = JSON.parseArray(jsonObject.optString("data"), CommissionInfoBean.class);
                            if (infoBeanList != null && infoBeanList.size() > 0) {
                                // Example: on the first response page is 1, so old rows are
                                // cleared, then page becomes 2 and later results skip the clear.
                                if (page == 1) {
                                    adapter.clear();
                                }
                                page++;
                                adapter.setData(infoBeanList);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether parsing succeeded or threw, so both indicators always stop after
                // 200 ms and the empty-state view is re-evaluated.
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    LoadDialog.dismiss(mContext);
                    showToast();
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    // A ConnectException gets the connection-failure toast; any other failure gets
                    // the generic commission-detail failure toast.
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    } else {
                        CustomToast.showToast(mContext, "获取佣金明细失败");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows no toast. It only toggles visibility: with zero adapter rows the refresh layout is
     * hidden and toastView shown, and otherwise the reverse.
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
     * Retry from the empty-state view: shows the dialog again and repeats the same request.
     */
    @OnClick(R.id.refresh_tv)
    public void onClick(View v) {
        LoadDialog.show(mContext);
        getLogs();
    }

    @Override
    protected void onDestroy() {
        // call is null only if no request has been made yet.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
