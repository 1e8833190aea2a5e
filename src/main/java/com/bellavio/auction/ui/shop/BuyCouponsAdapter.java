/*
 * Lists bid vouchers with their price and the coins gained, named by User.getVirtual_name. The
 * single tick lives in checked, which is an index into list or -1. onBindViewHolder selects the
 * tick image only on that row. The holder's taps go through click to the OnCouponsClickListener
 * taken from CouponAdapter, and getDataByItem lets the listener look up the voucher at a reported
 * position.
 */
package com.bellavio.auction.ui.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.BuyCouponsBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.ui.mine.CouponAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Bid vouchers. Taps report (type, position): 1 the tick, with -1 when it is taken off; 2 立即购买;
 * 3 the row, for its details. One voucher is ticked at a time.
 */
public class BuyCouponsAdapter extends RecyclerView.Adapter<BuyCouponsAdapter.ViewHolder> {

    private Context context;
    private List<BuyCouponsBean> list = new ArrayList<>();
    private CouponAdapter.OnCouponsClickListener onItemClick;
    /**
     * Index of the ticked row, or -1 for none. It is a position, not an id, so it must be reset
     * whenever the list is replaced.
     */
    private int checked = -1;

    public BuyCouponsAdapter(Context context) {
        this.context = context;
    }

    public void setOnCouponsClickListener(CouponAdapter.OnCouponsClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public BuyCouponsBean getDataByItem(int position) {
        return list.get(position);
    }

    /** Takes the tick off. */
    public void reSet() {
        checked = -1;
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        // Resetting here keeps an old index from ticking a row in the next list.
        reSet();
    }

    public void setData(List<BuyCouponsBean> beans) {
        // Appending leaves checked alone, so a tick on an earlier row survives a new page.
        list.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_buy_coupons, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BuyCouponsBean bean = list.get(position);
        holder.checkImg.setSelected(position == checked);
        holder.priceTv.setText("￥" + bean.getPrice());
        holder.coinTv.setText("获得" + bean.getCoin() + User.getVirtual_name());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.check_img)
        ImageView checkImg;
        @BindView(R.id.price_tv)
        TextView priceTv;
        @BindView(R.id.coin_tv)
        TextView coinTv;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            // A tap elsewhere on the row reports type 3; the tick and buy views have their own
            // handler in onClick.
            itemView.setOnClickListener(v -> click(3, getLayoutPosition()));
        }

        @OnClick({R.id.check_img, R.id.buy_tv})
        void onClick(View view) {
            int position = getLayoutPosition();
            if (view.getId() == R.id.buy_tv) {
                click(2, position);
            } else {
                // Toggles the tick: with checked at 2, tapping row 2 gives -1 and tapping row 4
                // gives 4, and the listener then gets (1, -1) or (1, 4).
                checked = checked == position ? -1 : position;
                // Redraws every row so the row that lost the tick is cleared too.
                notifyDataSetChanged();
                click(1, checked);
            }
        }

        private void click(int type, int position) {
            if (onItemClick != null) {
                onItemClick.OnCouponsClick(type, position);
            }
        }
    }
}
