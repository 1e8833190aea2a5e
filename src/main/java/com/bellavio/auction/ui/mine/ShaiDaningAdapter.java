/*
 * Lists won orders still waiting for a shai dan, reusing the order screen's OrderHolder with its
 * state label fixed to 去晒单. A row tap reports its position to the listener. getBean and remove let
 * the caller read or drop a row by that position.
 */
package com.bellavio.auction.ui.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.WaitShaiDanBean;
import com.bellavio.auction.utils.OnItemClickListener;
import com.bellavio.auction.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Won orders waiting for a shai dan; a row opens the post.
 */
public class ShaiDaningAdapter extends RecyclerView.Adapter<MineOrderActivity.OrderHolder> {

    private Context context;
    private List<WaitShaiDanBean> list = new ArrayList<>();
    private OnItemClickListener onItemClick;

    public ShaiDaningAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener li) {
        this.onItemClick = li;
    }

    public WaitShaiDanBean getBean(int position) {
        return list.get(position);
    }

    public void setData(List<WaitShaiDanBean> beans) {
        list.addAll(beans);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Shifts every later row up by one, so positions handed out before this call no longer
        // match.
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public MineOrderActivity.OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MineOrderActivity.OrderHolder holder = new MineOrderActivity.OrderHolder(
                LayoutInflater.from(context).inflate(R.layout.adapter_order, parent, false));
        // Every row shows the same label, so it is set once when the holder is made rather than on
        // each bind.
        holder.stateTv.setText("去晒单");
        holder.itemView.setOnClickListener(v -> {
            if (onItemClick != null) {
                // The position is read at tap time, so it stays right after rows above have been
                // removed.
                onItemClick.onItemClick(holder.getLayoutPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MineOrderActivity.OrderHolder holder, int position) {
        WaitShaiDanBean bean = list.get(position);
        Glide.with(context).load(Utils.getImgUrl(bean.getThumb())).into(holder.img);
        // For example, a title X with period 12 shows as X 第12期.
        holder.titleTv.setText(bean.getTitle() + " 第" + bean.getPeriod() + "期");
        holder.priceTv.setText("￥" + bean.getPay_amount());
        holder.timeTv.setText(bean.getCreate_time());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
