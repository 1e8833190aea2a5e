/*
 * Shows the member's auction entries in a paged, pull-to-refresh list, filtered by a type string
 * that newInstance stores in the arguments and onCreate reads back. initViews wires the adapter's
 * item clicks, the refresh header and the load-more footer, and starts the first load only when
 * the type matches the host activity's position. getMyAuctions posts the current page, and its
 * callback replaces or appends adapter rows, sets the footer state and toggles the empty view. The
 * page field is shared by pull-to-refresh, load-more, refresh() and the empty-view click. Cancel
 * and diffBuy requests are tracked in callList with the list requests, so onDestroyView can cancel
 * all of them.
 */
package com.bellavio.auction.ui.mine;

import android.content.Intent;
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
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.CompeteBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.DetailActivity;
import com.bellavio.auction.ui.LogisticsActivity;
import com.bellavio.auction.ui.PayProductActivity;
import com.bellavio.auction.ui.PayProductCJGActivity;
import com.bellavio.auction.ui.PayVoucherActivity;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.widget.LoadMoreFooterView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineCompeteFragment extends BaseFragment {

    @BindView(R.id.empty_layout)
    View emptyView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * Filter sent as the request's type parameter. It is added to the request only when
     * Utils.noEmpty passes, and it selects which tab loads on creation.
     */
    private String type;
    /**
     * 1-based page that getMyAuctions requests next. Refresh and the empty-view click reset it to
     * 1, load-more increments it, and a failed request steps it back.
     */
    private int page = 1;
    private MineCompeteAdapter adapter;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Each enqueued call is added here and none is ever removed, so the list grows with every
     * request until onDestroyView cancels them.
     */
    private List<Call> callList;
    /**
     * Row index from the most recent item click. cancelOrder copies it when its request starts, so
     * a later click does not change which row gets removed.
     */
    private int position;

    /**
     * The type goes into the arguments bundle rather than a field, so it is still there when the
     * fragment is recreated, and onCreate reads it back.
     */
    public static MineCompeteFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        MineCompeteFragment fragment = new MineCompeteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the bundle has no "type" entry, type stays null and none of the initial-load
            // branches in initViews match.
            type = bundle.getString("type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.empty_list;
    }

    @Override
    public void initViews(View root) {
        // onDestroyView iterates this list, so initViews must have run before the view is
        // destroyed.
        callList = new ArrayList<>(2);
        adapter = new MineCompeteAdapter(mContext);
        // The click type picks the action. 0 opens the detail page, 1 cancels the order, 2 opens
        // payment with the row position, and 3 opens logistics. 4 opens ShaiDanActivity for a
        // result with request code 100, 5 and 6 both open details and finish the host activity,
        // and 7 starts diffBuy.
        adapter.setOnItemClickListener((type, position, id) -> {
            // Stored before branching; cancelOrder takes the row from it when the request starts.
            this.position = position;
            if (type == 0) {
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            } else if (1 == type) {
                cancelOrder(id);
            } else if (2 == type) {
                Intent intent = new Intent(mContext, PayProductActivity.class);
                intent.putExtra("order_id", id);
                intent.putExtra("position", position);
                startActivity(intent);
            } else if (3 == type) {
                Intent intent = new Intent(mContext, LogisticsActivity.class);
                intent.putExtra("order_id", id);
                startActivity(intent);
            } else if (4 == type) {
                Intent intent = new Intent(mContext, ShaiDanActivity.class);
                intent.putExtra("order_id",id );
                intent.putExtra("position", position);
                // onActivityResult checks only the result code 50, not this request code, and uses
                // the returned position extra to pick the row.
                startActivityForResult( intent,  100);
            } else if (5 == type) {
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                getActivity().finish();
            } else if (6 == type) {
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                getActivity().finish();
            } else if (7 == type) {
                // id carries "auctionId,period"
                String auction_id = id.split(",")[0];
                // For example, an id of "12,3" gives auction_id "12" and period "3". An id with no
                // comma throws ArrayIndexOutOfBoundsException here.
                String qishu = id.split(",")[1];
                diffBuy(auction_id, qishu);
            }
        });

        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSizeBigger(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());
        recycler.setNestedScrollingEnabled(false);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(adapter);
        // One footer instance is kept so the request callbacks can switch it between LOADING and
        // THE_END.
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        // 下拉刷新样式
        MaterialHeader header = new MaterialHeader(mContext);
        header.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh does not clear the adapter. Old rows are replaced when page 1
                // comes back, and an empty first page clears them.
                page = 1;
                // Clears an earlier no-more-data state, so load-more works again after the list
                // reached its end.
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                getMyAuctions();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number is advanced before the request, and moved back when the request
                // fails.
                page++;
                getMyAuctions();
            }
        });

        MineCompeteActivity activity = (MineCompeteActivity) getActivity();
        // Only the tab whose type matches the host activity's position loads on creation, with the
        // loading dialog shown. An empty type and "buying" both load at position 0, "buyed" at 1,
        // "nobuyed" at 2 and "nopay" at 3. The other tabs wait for refresh() or a pull. The cast
        // requires the host to be MineCompeteActivity.
        if ("".equals(type) && activity.position == 0) {
            LoadDialog.show(mContext);
            getMyAuctions();
        } else if ("buying".equals(type) && 0 == activity.position) {
            LoadDialog.show(mContext);
            getMyAuctions();
        } else if ("buyed".equals(type) && 1 == activity.position) {
            LoadDialog.show(mContext);
            getMyAuctions();
        } else if ("nobuyed".equals(type) && 2 == activity.position) {
            LoadDialog.show(mContext);
            getMyAuctions();
        } else if ("nopay".equals(type) && 3 == activity.position) {
            LoadDialog.show(mContext);
            getMyAuctions();
        }
    }

    /**
     * Unlike pull-to-refresh, this empties the list at once and shows the loading dialog before
     * fetching page 1.
     */
    public void refresh() {
        adapter.clear();
        page = 1;
        refreshLayout.setNoMoreData(false);
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
        LoadDialog.show(mContext);
        getMyAuctions();
    }

    /**
     * Removes one adapter row by index. It is declared to throw Exception, so callers must handle
     * it.
     */
    public void remove(int position) throws Exception {
        adapter.remove(position);
    }

    /**
     * Sets the bean's type to "buyed" and redraws the whole list, so a paid order shows its new
     * state without a reload.
     */
    public void paySucc(int position) throws Exception {
        adapter.getBean(position).setType("buyed");
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取我的竞拍
     */
    private void getMyAuctions() {
        // A raw map lets String values and the int page share one request body; the page is sent
        // as an Integer.
        HashMap map = new HashMap();
        if (Utils.noEmpty(type)) {
            map.put("type", type);
        }
        map.put("token", User.getToken());
        map.put("member_id", User.getMemberId());
        map.put("page", page);
        Call<ResponseBody> call = NetHelper.rawPost("api/auction/myauctions", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // For a non-successful HTTP status Retrofit leaves body null, so the error
                    // body is read and parsed the same way.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Any code other than 1 is handled as the end of data: load-more is
                        // disabled and the footer shows the end.
                        if (code == 1) {
                            List<CompeteBean> list = JSON.parseArray(jsonObject.optString("data"), CompeteBean.class);
                            // On page 1 the rows are replaced, an empty page too, and on later
                            // pages they are appended.
                            if (page == 1) {
                                adapter.clear();
                            }
                            // For example, if page 3 returns 0 items, the existing rows are kept
                            // and no-more-data is set. If page 1 returns 0 items, the adapter is
                            // cleared and setEmptyView then shows the empty layout.
                            if (list != null && list.size() > 0) {
                                adapter.addData(list);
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
                        // With no body at all, the footer stays in LOADING and the page is not
                        // stepped back, so the next load-more asks for the following page.
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                }
                // Reached after every parse outcome, including the catch, so the dialog and both
                // spinners stop. The empty view then follows the adapter count.
                LoadDialog.dismiss(mContext);
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
                setEmptyView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    LoadDialog.dismiss(mContext);
                    // Undoes the increment from onLoadMore, so the next attempt retries the same
                    // page, and page 1 is never taken below 1. For example, load-more moves page
                    // from 2 to 3, the call fails, and page goes back to 2.
                    if (page > 1) {
                        page--;
                    }
                    setEmptyView();
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    // Only connection failures show a toast; other errors just stop the spinners.
                    if (throwable instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 兑换
     */
    private void diffBuy(String id, String qishu) {
        // Posts the auction id, period and member id. On code 1 it forwards the returned data
        // fields, plus the id and period it was called with, to PayProductCJGActivity. Any other
        // code shows the server's msg as a toast.
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("auction_id", id);
        map.put("period", qishu);
        map.put("member_id",  User.getMemberId());
        Call<ResponseBody> call = NetHelper.rawPost("api/order/diffbuy", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            // If "data" is missing, optJSONObject returns null and the next
                            // optString throws, so the catch shows the failure toast instead of
                            // opening the screen.
                            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                            Intent intent = new Intent(mContext, PayProductCJGActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("title", jsonObject2.optString("title"));
                            intent.putExtra("thumb", jsonObject2.optString("thumb"));
                            intent.putExtra("total_amount", jsonObject2.optString("total_amount"));
                            intent.putExtra("market_price", jsonObject2.optString("market_price"));
                            intent.putExtra("period", qishu);
                            intent.putExtra("consume_coin", jsonObject2.optString("consume_coin"));
                            intent.putExtra("consume_free_coin", jsonObject2.optString("consume_free_coin"));
                            intent.putExtra("pay_count", jsonObject2.optString("pay_count"));
                            intent.putExtra("num", jsonObject2.optString("num"));
                            startActivity(intent);
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "兑换失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "兑换失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "兑换失败");
                }
            }
        });
    }

    /**
     * 取消订单
     */
    private void cancelOrder(String id) {
        // On code 1, removes the row that was tapped for this cancel.
        int row = position;
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", id);
        // Only the order id is sent; no token or member id is added.
        Call<ResponseBody> call = NetHelper.rawPost("api/order/cancelOrder", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            CustomToast.showToast(mContext, "取消订单成功");
                            // Removes the row by the index captured when the cancel started; the
                            // list is not reloaded afterwards.
                            adapter.remove(row);
                        } else {
                            CustomToast.showToast(mContext, "取消订单失败");
                        }
                    } else {
                        CustomToast.showToast(mContext, "取消订单失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "取消订单失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "取消订单失败");
                }
            }
        });
    }

    /**
     * When the adapter has no rows, the refresh layout and the list are hidden and the empty
     * layout is shown; otherwise it is the reverse. Any exception while doing this is swallowed.
     */
    private void setEmptyView() {
        try {
            int count = adapter.getItemCount();
            if (count == 0) {
                refreshLayout.setVisibility(View.GONE);
                recycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * ButterKnife binds this to the empty layout, which is the only view visible when the list has
     * no rows.
     */
    @OnClick({R.id.empty_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty_layout:
                // Reloads from page 1.
                LoadDialog.show(mContext);
                page = 1;
                getMyAuctions();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With result code 50 and a data intent, sets is_sunburn to 1 on the bean at the returned
        // position extra, then redraws the list.
        if (resultCode==50&&data!=null){
            int position=data.getIntExtra("position",-1);
            adapter.getBean(position).setIs_sunburn(1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 上传付款凭证
     */
    private void startPayVoucherActivity(String order_id) {
        Intent intent = new Intent(mContext, PayVoucherActivity.class);
        intent.putExtra("order_id", order_id);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Cancels all tracked calls, finished or not, before the views go away. Retrofit reports a
        // cancelled call through onFailure.
        for (Call call : callList) {
            if (call != null) {
                call.cancel();
            }
        }

        super.onDestroyView();
    }
}
