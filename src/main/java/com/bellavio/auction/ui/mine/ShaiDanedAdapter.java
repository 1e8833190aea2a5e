/*
 * Shows shai dan posts in a RecyclerView. setData appends a page and clear empties the list. Each
 * bind fills the avatar, name, time, title and text, then rebuilds the row's photo strip from the
 * bean's image list. The avatar and photos are loaded with Glide from URLs made by
 * Utils.getImgUrl.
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

import com.bellavio.auction.R;
import com.bellavio.auction.bean.ShaiDanBean;
import com.bellavio.auction.utils.DeviceUtils;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Shai dan posts: who posted, when, for which item, the text and the photos. Each page is added
 * to the rows already shown.
 */
public class ShaiDanedAdapter extends RecyclerView.Adapter<ShaiDanedAdapter.ViewHolder> {

    private Context context;
    private List<ShaiDanBean> list = new ArrayList<>();

    public ShaiDanedAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ShaiDanBean> beans) {
        // Appends to the current rows; call clear first to refresh.
        list.addAll(beans);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_shaidan, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShaiDanBean bean = list.get(position);
        // If the avatar fails to load, the default header drawable is shown.
        Glide.with(context).load(Utils.getImgUrl(bean.getThumb())).error(R.drawable.normal_header).into(holder.headerImg);
        holder.nameTv.setText(bean.getName());
        holder.timeTv.setText(bean.getCreate_time());
        holder.titleTv.setText(bean.getTitle());
        holder.contentTv.setText(bean.getContent());
        // Holders are recycled, so the photo views of the row shown before must be removed, or
        // they would pile up with this row's.
        holder.imgsView.removeAllViews();
        // Each photo is a fixed 80 dp square, converted to pixels for this screen.
        int size = DeviceUtils.dip2px(context, 80);
        // A null image list binds as empty, leaving the strip with no children.
        for (String img : bean.getImgs() == null ? new ArrayList<String>() : bean.getImgs()) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Views are added in list order, so the strip shows the photos in the order the server
            // listed them.
            holder.imgsView.addView(imageView, new LinearLayout.LayoutParams(size, size));
            Glide.with(context).load(Utils.getImgUrl(img)).into(imageView);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.header_img)
        CircleImageView headerImg;
        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.title_tv)
        TextView titleTv;
        @BindView(R.id.content_tv)
        TextView contentTv;
        @BindView(R.id.imgs_view)
        LinearLayout imgsView;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
        }
    }
}
