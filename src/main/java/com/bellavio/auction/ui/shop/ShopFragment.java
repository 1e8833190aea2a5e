/*
 * Lists purchasable coupons page by page, lets the user tick one coupon and set a quantity, and
 * turns that choice into an order that opens the payment screen. The row listener set up in
 * initViews and the add and reduce buttons all go through setPrice, which keeps num, price and dou
 * in step with the totals shown at the bottom. getSecuritiesList runs on the first load, on
 * pull-to-refresh, on load-more and on a tap on the empty view, and all of these share the page
 * counter. createOrder reads the shared bean and num fields, so both must be set before it runs.
 * Each request is recorded in calls so that onDestroyView can cancel it.
 */
package com.bellavio.auction.ui.shop;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.BuyCouponsBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.PayVoucherActivity;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.widget.LoadMoreFooterView;
import com.bellavio.auction.widget.UseDialog;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopFragment extends BaseFragment {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.jiesuan_tv)
    TextView jiesuan;
    @BindView(R.id.huode_tv)
    TextView huodeTv;
    @BindView(R.id.heji_tv)
    TextView hejiTv;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    View emptyView;

    private BuyCouponsAdapter adapter;
    /**
     * Quantity to order. 0 means no coupon is ticked and greys out checkout, and the add button
     * will not raise it from 0.
     */
    private int num;
    /**
     * Coupon last ticked, whose id createOrder sends. Unticking a row resets price and dou but
     * leaves this field as it was.
     */
    private BuyCouponsBean bean;
    /**
     * Unit price of the ticked coupon as a string. It is "0" when nothing is ticked and is handed
     * to Utils.mul by setPrice.
     */
    private String price = "0";
    /**
     * Coin amount of the ticked coupon as a string, handled the same way as price.
     */
    private String dou = "0";
    /**
     * Next page to request. It starts at 1, is reset to 1 by pull-to-refresh, and advances only
     * after a response with a non-empty page.
     */
    private int page = 1;
    private LoadMoreFooterView loadMoreFooterView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_buy_coupons;
    }

    /**
     * Every request this fragment starts is added here and never removed, so onDestroyView can
     * cancel all of them.
     */
    private List<Call> calls;

    @Override
    public void initViews(View view) {
        // Must exist before getSecuritiesList runs at the end of initViews, because that method
        // adds its call to this list.
        calls = new ArrayList<>(2);
        // Before any coupon is ticked, the earned label shows zero followed by the virtual
        // currency name.
        huodeTv.setText("0" + User.getVirtual_name());
        adapter = new BuyCouponsAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(adapter);
        setRefreshLayout();
        // Type 1 ticks or unticks a row, with position -1 meaning unticked. Type 2 orders the row
        // at once. Any other type shows the row's coupon in a UseDialog.
        adapter.setOnCouponsClickListener(((type, position) -> {
            if (type == 1) {
                if (-1 != position) {
                    bean = adapter.getDataByItem(position);
                    price = bean.getPrice();
                    dou = bean.getCoin();
                    // The position variable is reused as the quantity, so ticking a coupon
                    // restarts the quantity at 1 through setPrice(1). Unticking leaves it at -1,
                    // and setPrice(-1) zeroes everything.
                    position = 1;
                } else {
                    price = "0";
                    dou = "0";
                }
                setPrice(position);
            } else if (type == 2) {
                // Ordering straight from a row ignores the running quantity and sends exactly one
                // unit. The ticked coupon and its quantity are kept for checkout.
                BuyCouponsBean ticked = bean;
                int tickedNum = num;
                num = 1;
                bean = adapter.getDataByItem(position);
                createOrder();
                // createOrder copies bean's id and num into its request map before enqueueing, so
                // restoring both right away does not change the order sent.
                bean = ticked;
                num = tickedNum;
            } else {
                UseDialog dialog = new UseDialog(mContext, adapter.getDataByItem(position), 0);
                dialog.show();
            }
        }));
        // First page load when the view is built.
        getSecuritiesList();
    }

    /**
     * Resets only the earned label to zero with the current virtual name. Unlike setPrice, it
     * leaves num and the other totals as they are.
     */
    public void setName() {
        huodeTv.setText("0" + User.getVirtual_name());
    }

    private void setRefreshLayout() {
        // Pull-to-refresh header drawn in the three theme colours.
        MaterialHeader m = new MaterialHeader(mContext);
        m.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(m);
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setOnRefreshListener((RefreshLayout refreshlayout) -> {
            // A refresh starts over from page 1 and clears the no-more-data flag, so load-more
            // works again after the end was reached.
            page = 1;
            refreshLayout.setNoMoreData(false);
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            getSecuritiesList();
        });
        // Load-more requests whatever page holds, which the last non-empty response has already
        // advanced.
        refreshLayout.setOnLoadMoreListener((RefreshLayout refreshLayout) -> getSecuritiesList());
    }

    @OnClick({R.id.add_tv, R.id.reduce_tv, R.id.jiesuan_tv, R.id.empty_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_tv:
                // Raising from 0 is refused with a toast because no coupon is ticked. For example,
                // after ticking a coupon num is 1, and two taps bring it to 3.
                if (num == 0) {
                    CustomToast.showToast(mContext, "请选择一种竞买券");
                } else {
                    num++;
                    setPrice(num);
                }
                break;
            case R.id.reduce_tv:
                // Reduce stops at 0. For example, from 1 a tap gives 0, which calls adapter.reSet
                // and then setPrice(0) clears the totals.
                if (num > 0) {
                    num--;
                }
                if (num == 0) {
                    adapter.reSet();
                }
                setPrice(num);
                break;
            case R.id.jiesuan_tv:
                // Checkout does anything only while a coupon is ticked with a quantity above 0.
                if (num > 0) {
                    createOrder();
                }
                break;
            case R.id.empty_view:
                // Retry from the empty view shows the loading dialog. page is not reset here, so
                // this requests the current page value.
                LoadDialog.show(mContext);
                getSecuritiesList();
                break;
            default:
        }
    }

    private void setPrice(int num) {
        // Both -1 and 0 mean nothing is chosen. The stored num is forced to 0, the checkout button
        // turns grey and all three totals read 0.
        if (-1 == num || num == 0) {
            this.num = 0;
            jiesuan.setBackgroundColor(getResources().getColor(R.color.color_999999));
            numTv.setText("0");
            hejiTv.setText("0");
            huodeTv.setText("0" + User.getVirtual_name());
        } else {
            // Otherwise the quantity is stored and checkout is coloured. The total comes from
            // Utils.mul of the quantity and price with 2, and the earned label from Utils.mul of
            // the quantity and dou with 0, followed by the virtual name.
            this.num = num;
            jiesuan.setBackgroundColor(getResources().getColor(R.color.color_f0341f));
            numTv.setText(num + "");
            hejiTv.setText(Utils.mul(String.valueOf(num), price, 2));
            huodeTv.setText(Utils.mul(String.valueOf(num), dou, 0) + User.getVirtual_name());
        }
    }

    private void getSecuritiesList() {
        HashMap map = new HashMap<>();
        // The only request parameter is the page number.
        map.put("page", page);
        Call<ResponseBody> call = NetHelper.rawPost("api/Securities/securitiesList", map);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        // Falls back to the error body so that server JSON sent with a non-2xx
                        // status is still parsed.
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            List<BuyCouponsBean> list = JSON.parseArray(jsonObject.optString("data"), BuyCouponsBean.class);
                            // The first page replaces the list, an empty one too, and later
                            // pages are appended.
                            if (page == 1) {
                                adapter.clear();
                            }
                            // Only a non-empty list advances page. For example, if page 1 returns
                            // rows, the next load-more asks for page 2. An empty list marks the
                            // end and leaves page unchanged.
                            if (list != null && list.size() > 0) {
                                page++;
                                adapter.setData(list);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            // When code is not 1, rows are cleared only for a first-page request,
                            // so rows already loaded stay when a later page fails, and further
                            // loading stops.
                            if (page == 1) {
                                adapter.clear();
                            }
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }
                } catch (Exception e) {
                    // Parse or read errors are only printed. The cleanup below still runs.
                    e.printStackTrace();
                }
                // Runs whatever the outcome inside the try, ending both spinners and switching the
                // empty view to match the adapter.
                stopRefresh();
                setVisiable();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                // Same cleanup as a response. Only a ConnectException shows a toast, and calls
                // cancelled by onDestroyView arrive with other exception types.
                stopRefresh();
                setVisiable();
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    private void createOrder() {
        // Ordering needs a logged-in user. Otherwise startLogin is called and no request is made.
        if (!User.isLogin()) {
            startLogin();
        } else {
            LoadDialog.show(mContext);
            HashMap map = new HashMap<>();
            // Both paths into this method have set bean: num rises above 0 only after a row is
            // ticked, and the row-order path assigns bean itself.
            map.put("id", bean.getId());
            map.put("num", num);
            map.put("member_id", User.getMemberId());
            map.put("terminal", "android");
            map.put("order_type", "securities_order");
            Call<ResponseBody> call = NetHelper.rawPost("api/order/createOrder", map);
            calls.add(call);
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
                                // If data is missing, optJSONObject returns null, the exception
                                // lands in the catch, and the failure toast is shown.
                                String order_id = jsonObject.optJSONObject("data").optString("order_id");
                                startPayVoucherActivity(order_id);
                            } else {
                                // A server-side refusal shows the server's msg text.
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
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LoadDialog.dismiss(mContext);
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    } else {
                        CustomToast.showToast(mContext, "兑换失败");
                    }
                }
            });
        }
    }

    private void startPayVoucherActivity(String order_id) {
        Intent intent = new Intent(mContext, PayVoucherActivity.class);
        // The payment screen receives the new order id under the "order_id" extra.
        intent.putExtra("order_id", order_id);
        startActivity(intent);
    }

    private void setVisiable() {
        // emptyView is null once the views are unbound, and late callbacks can still reach this
        // method.
        if (emptyView != null) {
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public void stopRefresh() {
        if (refreshLayout != null) {
            // Ends both pull-to-refresh and load-more after 200 ms, because the same list callback
            // serves both.
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels each recorded call before the views go. Cancelled calls then report through
        // onFailure.
        for (Call call : calls) {
            if (null != call) {
                call.cancel();
            }
        }
        super.onDestroyView();
    }
}
