/*
 * Loads the member's asset balances and a paged list of asset records from "api/freecoin/asset"
 * and shows them in a refreshable list. Pull-to-refresh and load-more only change the shared page
 * counter and then call asset(). The callback from asset() fills the three balance counters,
 * replaces or appends rows in the adapter, and sets the end-of-data state. showToastView runs
 * after each response or failure and shows the empty view when the adapter holds no rows. Tapping
 * that empty view starts the same request again, behind a loading dialog.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.bean.ZichanguanliBean;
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

public class MineZichanguanliActivity extends IBaseActivity {

    @BindView(R.id.toast_view)
    View toastView;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.zengbi_tv)
    TextView zengbiTv;
    @BindView(R.id.paibi_tv)
    TextView paibiTv;
    @BindView(R.id.jifen_tv)
    TextView jifenTv;

    private LoadMoreFooterView loadMoreFooterView;
    private MineZichanguanliAdapter adapter;
    private List<ZichanguanliBean> list;
    /**
     * One-based number of the page requested last; the two listeners set it before asset() runs,
     * and onFailure rolls it back after a failed load-more.
     */
    private int page = 1;
    /**
     * Holds only the most recent request, because each asset() call overwrites it.
     */
    private Call call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_zichanguanli);
    }

    @Override
    public void initData() {
        setTitle("资产管理");
        adapter = new MineZichanguanliAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Draws a divider one scaled percent-height unit thick, above the first row and below the
        // last one as well as between rows.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(1))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());
        recycler.setAdapter(adapter);
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        MaterialHeader header = new MaterialHeader(mContext);
        header.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh starts again from page 1 and clears the no-more-data flag, so
                // load-more works again after an earlier empty page had ended it.
                page = 1;
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                asset();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page advances before the request is made, so asset() fetches the next page;
                // a failed request moves it back.
                page++;
                asset();
            }
        });
        // First load runs with page still at its initial value of 1.
        asset();
    }

    /**
     * Posts the current page and the member id, then handles the reply on the callback; it reads
     * page again in the callback, so a listener changing page mid-request changes how the reply is
     * applied.
     */
    private void asset(){
        HashMap param = new HashMap<>();
        param.put("page", page);
        param.put("member_id", User.getMemberId());
        call = NetHelper.rawPost("api/freecoin/asset", param);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    // Both animations are finished because either a refresh or a load-more may
                    // have started this request; each closes after a 200 ms delay.
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    ResponseBody body = response.body();
                    // An error response still has its body parsed, so a server reply carrying a
                    // code and no success status is handled like any other reply.
                    if (body == null) body = response.errorBody();
                    if (body != null){
                        String s = body.string();
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // Only code 1 counts as success; any other code marks the list as having
                        // no more data, which stops load-more until the next refresh.
                        if (code == 1){
                            // optInt yields 0 when a key is missing, so a missing balance shows as
                            // "0".
                            paibiTv.setText(jsonObject.optInt("coin_num") + "");
                            zengbiTv.setText(jsonObject.optInt("free_coin_num") + "");
                            jifenTv.setText(jsonObject.optInt("score_num") + "");
                            // A missing or empty "data" field leaves list without rows, and the
                            // check below then treats the page as the end.
                            list = JSON.parseArray(jsonObject.optString("data"), ZichanguanliBean.class);
                            // Page 1 replaces the rows, an empty one too.
                            if (page == 1) adapter.clear();
                            if (list != null && list.size() > 0){
                                adapter.setData(list);
                                // Example: page 2 returns 10 rows, which are appended after page
                                // 1's rows and leave the footer loading; page 3 returns none, so
                                // no-more-data is set and the footer shows the end.
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        // With no body at all, the end of the list is not marked, so load-more
                        // stays possible.
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                }
                // Runs on every response path, including when parsing throws, so the empty view
                // always matches the adapter's row count.
                showToastView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    LoadDialog.dismiss(mContext);
                    // Example: a load-more from page 2 to page 3 fails, page goes back to 2, and
                    // the next load-more asks for page 3 again; page never drops below 1.
                    if (page > 1) {
                        page--;
                    }
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    showToastView();
                    // Only connection failures raise a toast; other failures just finish the
                    // animations and update the empty view.
                    if (t instanceof ConnectException){
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e){
                }
            }
        });
    }

    /**
     * Finishes both refresh animations, which the failure path does not do anywhere else, then
     * shows the empty view only when the adapter has zero rows.
     */
    private void showToastView(){
        try {
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
            // Guards against running before the views are bound or before initData has created the
            // adapter.
            if (toastView == null || adapter == null) return;
            int count = adapter.getItemCount();
            if (count == 0){
                toastView.setVisibility(View.VISIBLE);
            } else {
                toastView.setVisibility(View.GONE);
            }
        } catch (Exception e){
        }
    }

    /**
     * Requests whatever page currently holds, without resetting it to 1.
     */
    @OnClick(R.id.toast_view)
    public void onClick(View view){
        LoadDialog.show(mContext);
        asset();
    }
}
