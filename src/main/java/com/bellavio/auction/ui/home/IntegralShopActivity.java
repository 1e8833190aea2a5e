/*
 * Lists goods priced in points and turns a tap on one into a points order. initData binds an
 * inline adapter over the goods array, then fetches the list and swaps the array in. A row tap
 * passes that row's item to createOrder, whose answer carries the order id that opens the pay
 * screen. The rows reuse the order list's holder and layout, with the state label fixed to 兑换.
 */
package com.bellavio.auction.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.IntegralShopPayActivity;
import com.bellavio.auction.ui.mine.MineOrderActivity;
import com.bellavio.auction.utils.Utils;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import butterknife.BindView;

/**
 * 积分商城: goods priced in points. Choosing one makes its order, paid on IntegralShopPayActivity.
 */
public class IntegralShopActivity extends IBaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * Starts as an empty array, so the list has zero rows until the goods answer replaces it.
     */
    private JSONArray goods = new JSONArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
    }

    @Override
    public void initData() {
        setTitle("积分商城");
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter reads goods on every call, so assigning a new array and notifying is enough
        // to show a fresh list.
        recycler.setAdapter(new RecyclerView.Adapter<MineOrderActivity.OrderHolder>() {
            @Override
            public MineOrderActivity.OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                MineOrderActivity.OrderHolder holder = new MineOrderActivity.OrderHolder(
                        LayoutInflater.from(mContext).inflate(R.layout.adapter_order, parent, false));
                holder.stateTv.setText("兑换");
                // The position is read when the row is tapped, not when the holder is made, so a
                // recycled holder orders the item it currently shows.
                holder.itemView.setOnClickListener(v -> createOrder(goods.optJSONObject(holder.getLayoutPosition())));
                return holder;
            }

            @Override
            public void onBindViewHolder(MineOrderActivity.OrderHolder holder, int position) {
                JSONObject item = goods.optJSONObject(position);
                Glide.with(mContext).load(Utils.getImgUrl(item.optString("thumb"))).into(holder.img);
                holder.titleTv.setText(item.optString("title"));
                // The price column shows the points cost; a score of 300 reads "300积分".
                holder.priceTv.setText(item.optString("score") + "积分");
            }

            @Override
            public int getItemCount() {
                return goods.length();
            }
        });
        // The whole array is replaced, not appended to, so each load shows exactly the server's
        // list.
        NetHelper.post(mContext, "api/score/goodsList", new HashMap<>(), "获取商品失败", answer -> {
            goods = answer.optJSONArray("data");
            recycler.getAdapter().notifyDataSetChanged();
        });
    }

    /**
     * Exchanges one unit of the item (num 1) as a score_order; on success, opens
     * IntegralShopPayActivity with the answer's data.order_id as the "orderId" extra.
     */
    private void createOrder(JSONObject item) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", item.optString("id"));
        map.put("num", 1);
        map.put("member_id", User.getMemberId());
        map.put("terminal", "android");
        map.put("order_type", "score_order");
        NetHelper.post(mContext, "api/order/createOrder", map, "兑换失败", answer -> startActivity(new Intent(mContext, IntegralShopPayActivity.class)
                .putExtra("orderId", answer.optJSONObject("data").optString("order_id"))));
    }
}
