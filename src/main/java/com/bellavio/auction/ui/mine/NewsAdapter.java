/*
 * Shows messages in a RecyclerView. setData appends each page to the held list and redraws, clear
 * and setNoData empty it, and each row binds title, time and content from its NewsBean. The
 * holder's click listener reads the bean at the row's current position and starts
 * NewsDetailActivity with those three values as extras.
 */
package com.bellavio.auction.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.NewsBean;
import com.bellavio.auction.ui.home.NewsDetailActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Messages: title, time and the start of the text; a row opens the whole message.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private Context context;
    private List<NewsBean> list = new ArrayList<>();

    public NewsAdapter(Context context) {
        this.context = context;
    }

    /** Adds a page of messages of one type (1 auctions, 2 announcements, 4 system). */
    public void setData(List<NewsBean> beans, int type) {
        // Pages are appended, never replaced, so a refresh must call clear first or the old rows
        // stay above the new ones.
        list.addAll(beans);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Has the same effect as clear: an empty list and zero rows.
     */
    public void setNoData() {
        clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_news, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NewsBean bean = list.get(position);
        holder.titleTv.setText(bean.getTitle());
        holder.timeTv.setText(bean.getTime());
        holder.contentTv.setText(bean.getContent());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title_tv)
        TextView titleTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.content_tv)
        TextView contentTv;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            // Set once per holder; the position is read at click time, so a recycled holder opens
            // the message it now shows.
            itemView.setOnClickListener(v -> {
                NewsBean bean = list.get(getLayoutPosition());
                // The detail screen gets the text itself as extras rather than an id, so it shows
                // exactly what the row held.
                context.startActivity(new Intent(context, NewsDetailActivity.class)
                        .putExtra("title", bean.getTitle())
                        .putExtra("time", bean.getTime())
                        .putExtra("content", bean.getContent()));
            });
        }
    }
}
