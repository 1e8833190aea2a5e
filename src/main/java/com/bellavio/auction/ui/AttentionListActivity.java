/*
 * Screen that lists the member's followed auctions with pull-to-refresh and load-more, and lets
 * the user tick rows and delete them. initData sets up the adapter and the refresh listeners,
 * shows the loading dialog and calls getLog; refresh and load-more each change the shared page
 * field before calling getLog. The title-bar action toggles edit mode, which shows the delete
 * button and the check boxes. delLog sends the ticked ids and, on success, leaves edit mode and
 * reloads from page 1. After each list reply, showToast shows the placeholder when the adapter is
 * empty, and tapping that placeholder reloads.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.ClassRightBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.widget.LoadMoreFooterView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AttentionListActivity extends IBaseActivity {

    @BindView(R.id.del_tv)
    TextView delTv;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.toast_view)
    View toastView;

    private ClassRightAdapter adapter;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Read by getLog's reply handler, which clears the rows first only while this is 1.
     */
    private int page = 1;
    /**
     * Rows parsed from the latest successful list reply; it is only read inside that reply's
     * handler.
     */
    private List<ClassRightBean> listBeans;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_list);
    }

    /**
     * Picks the mode from the action text read after the base handler has run: when it reads 编辑,
     * the delete button and check boxes appear; any other text hides both.
     */
    @Override
    public void moreListener() {
        super.moreListener();
        if ("编辑".equals(actionMore.getText().toString())) {
            delTv.setVisibility(View.VISIBLE);
            adapter.setCheck(true);
        } else {
            adapter.setCheck(false);
            delTv.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list and the refresh widgets, then starts the first load behind the loading
     * dialog; getLog dismisses that dialog on success and on failure.
     */
    @Override
    public void initData() {
        setTitle("我的关注");
        setActionMoreContent("编辑");

        adapter = new ClassRightAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(adapter);
        // Tapping a row opens the detail screen with that row's auction id as the "id" extra.
        adapter.setOnItemClickListener(position -> {
            String auctionId = adapter.getBean(position).getAuction_id();
            startActivity(new Intent(mContext, DetailActivity.class)
                    .putExtra("id", auctionId));
        });
        loadMoreFooterView = new LoadMoreFooterView(mContext);

        MaterialHeader m = new MaterialHeader(mContext);
        m.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(m);
        refreshLayout.setRefreshFooter(loadMoreFooterView);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh resets to page 1 and turns load-more back on, since an empty or failed
                // reply may have switched it off.
                page = 1;
                AttentionListActivity.this.refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                getLog();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more only moves the counter on; since page is then above 1, the reply
                // appends without clearing.
                page++;
                getLog();
            }
        });
        LoadDialog.show(mContext);
        getLog();

    }


    /**
     * Posts the member id to the collect list endpoint; Retrofit on Android delivers enqueue
     * callbacks on the main thread, so the handlers touch views directly.
     */
    private void getLog() {
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        NetHelper.rawPost("api/member/collect_list", map).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The dialog and both spinners are stopped before parsing, so they end even
                    // when parsing throws.
                    LoadDialog.dismiss(mContext);
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    ResponseBody body = response.body();
                    // For a non-2xx reply Retrofit leaves body null and fills errorBody, so a
                    // server error that carries JSON still reaches the code check.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (null != body) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt gives 0 when code is missing or not a number, which takes the
                        // failure branch below.
                        int code = jsonObject.optInt("code");
                        if (1 == code) {
                            listBeans = JSON.parseArray(jsonObject.optString("data"), ClassRightBean.class);
                            // Page 1 replaces the rows, an empty one too. An empty or missing list
                            // ends paging, and load-more stays off until the next refresh.
                            if (page == 1) {
                                adapter.clear();
                            }
                            if (null != listBeans && listBeans.size() > 0) {
                                adapter.setData(listBeans, 1);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            // Any code other than 1 marks the list as having no data and stops
                            // load-more.
                            adapter.setNoData();
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        // With no body at all, the footer is left ready to load again.
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure, such as a body that is not JSON, keeps load-more available.
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                }
                // Runs after every reply, parsed or not, so the placeholder always follows the
                // adapter's row count.
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    LoadDialog.dismiss(mContext);
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    showToast();

                    if (throwable instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Joins the ticked auction ids into one comma-terminated string, e.g. ticked ids 12 and 15
     * give "12,15,", and posts it with the member id to the delete endpoint.
     */
    private void delLog() {
        String auction_id = "";
        // Every row shown counts, whichever page brought it.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ClassRightBean bean = adapter.getBean(i);
            if (bean.is_check()) {
                auction_id += bean.getAuction_id() + ",";
            }
        }
        // When Utils.noEmpty rejects the joined string, the user is asked to pick items and no
        // request goes out.
        if (!Utils.noEmpty(auction_id)) {
            CustomToast.showToast(mContext, "请选择商品");
            return;
        }
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("auction_id", auction_id);
        NetHelper.rawPost("api/member/collect_del", map).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (null != body) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // On success, leave edit mode and reload the list from page 1. The
                        // server's msg is shown for any code.
                        if (1 == code) {
                            adapter.setCheck(false);
                            delTv.setVisibility(View.GONE);
                            page = 1;
                            getLog();
                        }
                        // getString throws when msg is missing, which jumps to the catch; by then
                        // the reload for code 1 has already been started.
                        CustomToast.showToast(mContext, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This reflects the rows as they stood before the reload started above returns;
                // getLog calls showToast again on its own reply.
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                CustomToast.showToast(mContext, "");
            }
        });
    }

    /**
     * Shows the placeholder view when the adapter holds no rows and hides it otherwise; errors are
     * swallowed.
     */
    private void showToast() {
        try {
            int count = adapter.getItemCount();
            if (count == 0) {
                toastView.setVisibility(View.VISIBLE);
            } else {
                toastView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @OnClick({R.id.del_tv, R.id.toast_view})
    public void onClick(View view) {
        // The delete button runs delLog; the placeholder reloads the list behind the loading
        // dialog.
        switch (view.getId()) {
            case R.id.del_tv:
                delLog();
                break;
            case R.id.toast_view:
                LoadDialog.show(mContext);
                getLog();
                break;
        }
    }
}
