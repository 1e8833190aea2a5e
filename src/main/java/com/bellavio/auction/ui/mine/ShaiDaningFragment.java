/*
 * Shows a paged list of WaitShaiDanBean records for the current member, fetched from
 * api/Sunburn/sunburnList with is_sunburn set to "0". Pull-to-refresh, refresh(), load-more and
 * the update button all go through sunBurn(), which sends the shared page counter. Refresh paths
 * reset page to 1 first, load-more increments it, and the update button reuses it unchanged. A
 * page-1 response clears the adapter before setData. Tapping a row opens ShaiDanActivity, and a
 * result code of 50 removes that row.
 */
package com.bellavio.auction.ui.mine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.bean.WaitShaiDanBean;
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

public class ShaiDaningFragment extends BaseFragment {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.toast_view)
    View toastView;

    /**
     * Holds the rows on screen; its item count decides whether toastView is shown.
     */
    private ShaiDaningAdapter adapter;
    /**
     * One-based page sent with each request: reset to 1 on refresh, raised on load-more, lowered
     * again when a later page fails.
     */
    private int page = 1;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Replaced by every sunBurn() call, so onDestroyView cancels only the most recent request.
     */
    private Call call;
    @Override
    public int getLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Override
    public void initViews(View root) {
        adapter = new ShaiDaningAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));

        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))//分割线颜色
                .thickness(AutoUtils.getPercentHeightSize(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());

        recycler.setAdapter(adapter);
        // The position is used to look up the order and is also passed to ShaiDanActivity, which
        // hands it back so onActivityResult can remove the same row; a failed lookup is only
        // logged.
        adapter.setOnItemClickListener(position -> {
            try {
                WaitShaiDanBean bean = adapter.getBean(position);

                Intent intent = new Intent(mContext, ShaiDanActivity.class);
                intent.putExtra("order_id", bean.getOrder_id());
                intent.putExtra("position", position);
                startActivityForResult(intent, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        loadMoreFooterView = new LoadMoreFooterView(mContext);

        MaterialHeader m = new MaterialHeader(mContext);
        m.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(m);

        refreshLayout.setRefreshFooter(loadMoreFooterView);
        // Clearing the no-more-data flag matters because a response code other than 1 sets it,
        // which would otherwise block load-more after a refresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                refreshLayout.setNoMoreData(false);
                //设置加载
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                sunBurn();
            }
        });
        // If this page fails, onFailure steps page back so the counter does not drift ahead of the
        // data shown.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                sunBurn();
            }
        });

        // First load uses page 1, its initial value.
        sunBurn();
    }

    /**
     * Does the same reset as pull-to-refresh; it is public, so code outside the fragment can
     * trigger a reload from page 1.
     */
    public void refresh() {
        page = 1;
        refreshLayout.setNoMoreData(false);
        //设置加载
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
        sunBurn();
    }

    /**
     * page is read when the map is built, so it already reflects any increment or reset made by
     * the caller.
     */
    private void sunBurn() {
        HashMap map = new HashMap();
        map.put("member_id", User.getMemberId());
        map.put("is_sunburn", "0");
        map.put("page", page);

        call = NetHelper.rawPost("api/Sunburn/sunburnList", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);

                    // An error response body is parsed the same way, so its code field decides the
                    // outcome even on an HTTP error.
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }

                    if (body != null) {
                        String result = body.string();

                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // For example, page 2 with code 1 keeps the existing rows and passes the
                        // new list to setData, while page 1 clears first. Any other code is
                        // treated as the end of the data and stops further load-more.
                        if (code == 1) {
                            List<WaitShaiDanBean> list = JSON.parseArray(jsonObject.optString("data"), WaitShaiDanBean.class);

                            if (page == 1) {
                                adapter.clear();
                            }

                            adapter.setData(list);

                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                        } else {
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                }

                // Reached after every response, success or not, so the refresh and load-more
                // animations always end.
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

                    // Only connection failures raise a toast; other failures just reset the footer
                    // and finish the animations.
                    if (throwable instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Both indicators finish after 200 ms. toastView is visible only while the adapter is empty,
     * for example after a page-1 response with an empty list.
     */
    private void showToastView() {
        try {
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);

            int count = adapter.getItemCount();
            if (count == 0) {
                toastView.setVisibility(View.VISIBLE);
            } else {
                toastView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The loading dialog shown here is dismissed by either callback; the reload keeps the current
     * page value.
     */
    @OnClick(R.id.update_btn)
    public void onClick(View view) {
        LoadDialog.show(mContext);
        sunBurn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Position falls back to -1 when the extra is missing; any exception from the adapter is
        // logged, not rethrown.
        if (resultCode == 50 && data != null) {
            int position = data.getIntExtra("position", -1);
            try {
                adapter.remove(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling the stored call keeps a finished request from updating views after they are
        // torn down.
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }
}
