/*
 * Shows a log of coin or point changes: one row per IntegralBean, with remark, time and amount,
 * the amount coloured by its sign. setData appends each page to the rows and clear empties them,
 * so a caller that reloads from the first page must clear first.
 */
package com.bellavio.auction.ui.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.IntegralBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * A log of coins or points: why, when, and the signed amount. Each page is added to the rows.
 */
public class IntegralListAdapter extends RecyclerView.Adapter<IntegralListAdapter.ViewHolder> {

    private Context context;
    private List<IntegralBean> list = new ArrayList<>();

    public IntegralListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces, so calling it twice with the same page shows those rows twice.
     */
    public void setData(List<? extends IntegralBean> beans) {
        list.addAll(beans);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_log, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IntegralBean bean = list.get(position);
        holder.remarkTv.setText(bean.getRemark());
        holder.timeTv.setText(bean.getCreate_time());
        holder.amountTv.setText(bean.getAmount());
        // The sign is read from the text: "-20" starts with a minus and takes color_89c95b, while
        // "20" or "+20" takes color_f0341f.
        holder.amountTv.setTextColor(context.getResources().getColor(
                bean.getAmount().startsWith("-") ? R.color.color_89c95b : R.color.color_f0341f));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.remark_tv)
        TextView remarkTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.amount_tv)
        TextView amountTv;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
        }
    }
}
