/*
 * Adapter for coupon rows inflated from adapter_coupon that reports taps to an
 * OnCouponsClickListener as a (type, position) pair. Each row's look depends only on its position:
 * row 0 shows the use button, row 1 a used icon and every later row an expired icon. setData and
 * addData store the data and redraw the whole list.
 */
package com.bellavio.auction.ui.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.BuyCouponsBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    private Context context;
    private List<BuyCouponsBean> list;
    private OnCouponsClickListener onItemClick;

    public CouponAdapter(Context context) {
        this.context = context;
    }

    public void setOnCouponsClickListener(OnCouponsClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setData(List<BuyCouponsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list given to setData, so setData must be called first. A null or empty
     * argument is ignored and triggers no redraw.
     */
    public void addData(List<BuyCouponsBean> list) {
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Example: position 0 shows use_view, position 1 shows have_use_icon, and position 5 shows
        // expire_icon.
        if (position == 0) {
            holder.useView.setVisibility(View.VISIBLE);
            holder.imgView.setVisibility(View.GONE);
        } else {
            holder.imgView.setVisibility(View.VISIBLE);
            holder.useView.setVisibility(View.GONE);
            if (1 == position) {
                holder.imgView.setImageResource(R.drawable.have_use_icon);
            } else {
                holder.imgView.setImageResource(R.drawable.expire_icon);
            }
        }

        // The position is stored as a tag so the click lambda reads the row it was bound for. Type
        // 2 reports a tap on the use button.
        holder.useView.setTag(position);
        holder.useView.setOnClickListener(v -> {
            int tag = (Integer) v.getTag();
            if (onItemClick != null) {
                onItemClick.OnCouponsClick(2, tag);
            }
        });
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return 10;
    }

    /**
     * Binds its views with ButterKnife, scales them with AutoUtils and reports whole-row taps as
     * type 3 with the current layout position.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.price_tv)
        TextView priceTv;
        @BindView(R.id.use_tv)
        TextView useTv;
        @BindView(R.id.token_tv)
        TextView tokenTv;
        @BindView(R.id.use_view)
        LinearLayout useView;
        @BindView(R.id.img_view)
        ImageView imgView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClick != null) {
                onItemClick.OnCouponsClick(3, getLayoutPosition());
            }
        }
    }


    /**
     * type names the element that was tapped: 2 for the use button, 3 for the row.
     */
    public interface OnCouponsClickListener {
        void OnCouponsClick(int type, int position);
    }
}
