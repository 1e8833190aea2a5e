/*
 * Lists the member's orders in four tabs: all orders, then one tab per order state. initData pairs
 * the tab titles with one OrderFragment each, in the same order. Each fragment loads its orders by
 * posting its state as "process" and redraws its own list; pulling down reloads it. OrderHolder is
 * the row type for adapter_order, and the points shop list uses it too.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.FragAdapter;
import com.bellavio.auction.widget.OrderTabLayout;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的订单: the member's orders by state, one tab each.
 */
public class MineOrderActivity extends IBaseActivity {

    /**
     * A state's index is its process code: 0 待付款, 1 待发货, 2 已发货. Rows index this array with the
     * order's process, so the server must send one of these three values.
     */
    private static final String[] STATES = {"待付款", "待发货", "已发货"};

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.Order_tabLayout)
    OrderTabLayout orderTabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
    }

    @Override
    public void initData() {
        setTitle("我的订单");
        // Titles and fragments must stay in the same order, since tab i shows fragment i.
        orderTabLayout.setTitle("全部", STATES[0], STATES[1], STATES[2]);
        List<Fragment> list = new ArrayList<>();
        // The empty process asks for all orders; "0" to "2" match the STATES indices.
        for (String process : new String[]{"", "0", "1", "2"}) {
            list.add(OrderFragment.newInstance(process));
        }
        viewPager.setAdapter(new FragAdapter(getSupportFragmentManager(), list));
        orderTabLayout.setViewPager(viewPager);
    }

    /** The orders in one state ("process"; empty for all), pulled down to reload. */
    public static class OrderFragment extends BaseFragment {

        @BindView(R.id.refreshLayout)
        SmartRefreshLayout refreshLayout;
        @BindView(R.id.recycler)
        RecyclerView recycler;
        @BindView(R.id.toast_view)
        View toastView;

        /**
         * Filled only by orderList and read by the adapter; each answer clears it first.
         */
        private final List<JSONObject> orders = new ArrayList<>();

        public static OrderFragment newInstance(String process) {
            Bundle bundle = new Bundle();
            bundle.putString("process", process);
            OrderFragment fragment = new OrderFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getLayoutId() {
            return R.layout.recyclerview_layout;
        }

        @Override
        public void initViews(View root) {
            recycler.setLayoutManager(new LinearLayoutManager(mContext));
            // The inline adapter reads orders on each call, so notifying after a refill is enough.
            recycler.setAdapter(new RecyclerView.Adapter<OrderHolder>() {
                @Override
                public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new OrderHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_order, parent, false));
                }

                @Override
                public void onBindViewHolder(OrderHolder holder, int position) {
                    JSONObject order = orders.get(position);
                    Glide.with(mContext).load(Utils.getImgUrl(order.optString("thumb"))).into(holder.img);
                    // A period adds an issue number; period 12 turns the title into "title 第12期".
                    holder.titleTv.setText(order.optString("title") + (order.has("period") ? " 第" + order.optString("period") + "期" : ""));
                    // A score key marks a points order: score 300 with num 1 shows "300积分 ×1".
                    // Without it, pay_amount 59.00 with num 2 shows "￥59.00 ×2".
                    holder.priceTv.setText((order.has("score") ? order.optString("score") + "积分" : "￥" + order.optString("pay_amount"))
                            + " ×" + order.optString("num"));
                    // optInt gives 0 when process is missing, which shows 待付款.
                    holder.stateTv.setText(STATES[order.optInt("process")]);
                    holder.timeTv.setText(order.optString("create_time"));
                }

                @Override
                public int getItemCount() {
                    return orders.size();
                }
            });
            refreshLayout.setOnRefreshListener(layout -> orderList());
            orderList();
        }

        private void orderList() {
            HashMap<String, String> map = new HashMap<>();
            map.put("member_id", User.getMemberId());
            map.put("token", User.getToken());
            // The arguments are there only if the fragment was made through newInstance.
            map.put("process", getArguments().getString("process"));
            NetHelper.rawPost("api/order/orderList", map).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // An error answer has no body, so the error body is parsed for its code
                        // and message.
                        ResponseBody body = response.body() == null ? response.errorBody() : response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        // The list is cleared before the code check, so a failed answer leaves it
                        // empty, with the toast view showing.
                        orders.clear();
                        if (jsonObject.optInt("code") == 1) {
                            JSONArray array = jsonObject.optJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                orders.add(array.optJSONObject(i));
                            }
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                        recycler.getAdapter().notifyDataSetChanged();
                        toastView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                        // Ends the pull-to-refresh spinner after a 200 ms delay.
                        refreshLayout.finishRefresh(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // If the views are no longer bound, nothing happens. Otherwise the spinner
                    // stops and a toast reports the failure, leaving the old rows.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh(200);
                        CustomToast.showToast(mContext, "获取订单失败");
                    }
                }
            });
        }
    }

    /** A row of adapter_order: picture, title, price, time and state. */
    public static class OrderHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img)
        public ImageView img;
        @BindView(R.id.title_tv)
        public TextView titleTv;
        @BindView(R.id.price_tv)
        public TextView priceTv;
        @BindView(R.id.state_tv)
        public TextView stateTv;
        @BindView(R.id.time_tv)
        public TextView timeTv;

        public OrderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
