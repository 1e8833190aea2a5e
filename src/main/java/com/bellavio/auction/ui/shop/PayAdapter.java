/*
 * Lists payment methods. The chosen one is kept as the check flag on each PayInfo, so the caller
 * reads the choice back from the list it passed in.
 */
package com.bellavio.auction.ui.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.BuyBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Ways to pay, one ticked at a time.
 */
public class PayAdapter extends RecyclerView.Adapter<PayAdapter.ViewHolder> {

    private Context context;
    private List<BuyBean.PayInfo> list = new ArrayList<>();

    public PayAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BuyBean.PayInfo> list) {
        // Keeps the caller's list itself, so ticks made here are visible in that list.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_pay, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameTv.setText(list.get(position).getName());
        // The name view's selected state draws the tick.
        holder.nameTv.setSelected(list.get(position).isCheck());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name_tv)
        TextView nameTv;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            itemView.setOnClickListener(v -> {
                // Sets every flag, not just the tapped one, so exactly one method is checked after
                // any tap, whatever the data arrived with.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setCheck(i == getLayoutPosition());
                }
                // Redraws all rows, since the row that lost its tick may be anywhere in the list.
                notifyDataSetChanged();
            });
        }
    }
}
