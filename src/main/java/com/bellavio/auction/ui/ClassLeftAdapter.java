/*
 * Lists left-column entries by name in a RecyclerView and marks one row as selected. A row click
 * is throttled to one per second; an accepted click records its position as the selection, reports
 * it through the registered OnItemClickListener and rebinds every row so the highlight moves. A
 * click inside the one-second window shows a toast instead.
 */
package com.bellavio.auction.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.ClassLeftBean;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.OnItemClickListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ClassLeftAdapter extends RecyclerView.Adapter<ClassLeftAdapter.ViewHolder> {
    private List<ClassLeftBean> array;
    private Context context;
    /**
     * Time of the last accepted click. Starting at 0 lets the first click pass the one-second
     * check.
     */
    private long exitTime = 0;
    /**
     * Position of the selected row; row 0 starts selected.
     */
    private int index = 0;
    private OnItemClickListener onItemClick;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClick = itemClickListener;
    }

    public ClassLeftAdapter(Context context, List<ClassLeftBean> array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public ClassLeftAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_left_class, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassLeftAdapter.ViewHolder holder, int position) {
        holder.itemTv.setText(array.get(position).getName());
        if (index == position) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is not asked to read it.
        return array == null ? 0 : array.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.item_tv)
        TextView itemTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Example: with exitTime 0, a click at 5000 ms is accepted; one at 5600 ms gives 600,
            // which is not above 1000, so it only shows the toast. The time is stored even when no
            // listener is set, which still blocks clicks for the next second.
            if ((System.currentTimeMillis() - exitTime) > 1000) {
                exitTime = System.currentTimeMillis();
                if (onItemClick != null) {
                    index = getLayoutPosition();
                    onItemClick.onItemClick(index);
                    notifyDataSetChanged();
                }
            } else {
                CustomToast.showToast(context, "正在加载数据");
            }
        }
    }
}
