/*
 * Shows past-auction records in a RecyclerView, one adapter_previon row per PrevionAuction.
 * setData appends each batch to the held list instead of replacing it, so the list only grows.
 * Each ViewHolder reports taps by layout position to the registered OnItemClickListener, and
 * getBean maps that position back to its record.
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

import com.bumptech.glide.Glide;
import com.bellavio.auction.R;
import com.bellavio.auction.bean.PrevionAuction;
import com.bellavio.auction.utils.OnItemClickListener;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.CircleImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * describe：过往拍卖适配器
 */
public class PrevionAuctionAdapter extends RecyclerView.Adapter<PrevionAuctionAdapter.ViewHolder> {
    /**
     * Created by the first non-empty setData; until then it stays null and getItemCount reports 0.
     */
    private Context context;
    private List<PrevionAuction> list;
    private OnItemClickListener onItemClick;

    public PrevionAuctionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input returns without a refresh, so it can't clear rows. Example: 10 existing
     * rows plus a batch of 5 gives 15.
     */
    public  void setData(List<PrevionAuction> auctions) {
        if (auctions == null || auctions.size() == 0)
            return;
        if (list == null) {
            list = new ArrayList<>();
        }
        list.addAll(auctions);
        notifyDataSetChanged();
    }

    /**
     * Precondition: at least one batch has been set and position is within range; otherwise this
     * throws.
     */
    public PrevionAuction getBean(int position) {
        return list.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener li) {
        this.onItemClick = li;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.adapter_previon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PrevionAuction bean = list.get(position);
        holder.timeTv.setText(bean.getCreate_time());
        // normal_header serves both as the placeholder while loading and as the image when loading
        // fails.
        Glide.with(context).load(Utils.getImgUrl(bean.getMember_thumb()))
                .placeholder(R.drawable.normal_header)
                .error(R.drawable.normal_header).into(holder.imgV);
        String str = bean.getName();
        holder.nameTv.setText("成交人：" + str);
        holder.idTv.setText("市场价：" + bean.getMarket_price());
        holder.cityTv.setText(bean.getCity());
        holder.priceTv.setText("￥" + bean.getTotal_amount());
        // The discount is shown as received with a percent sign appended.
        holder.jiesTv.setText(bean.getDiscount() + "%");
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.city_tv)
        TextView cityTv;
        @BindView(R.id.img_v)
        CircleImageView imgV;
        @BindView(R.id.jies_tv)
        TextView jiesTv;
        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.id_tv)
        TextView idTv;
        @BindView(R.id.price_tv)
        TextView priceTv;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            AutoUtils.auto(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps arriving before a listener is set are ignored. The position is read at tap
            // time, so it reflects the current layout.
            if (onItemClick != null) {
                int position = getLayoutPosition();
                onItemClick.onItemClick(position);
            }
        }
    }

}
