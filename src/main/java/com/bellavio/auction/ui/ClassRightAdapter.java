/*
 * Shows auction rows whose countdowns are held as local deadlines in whole seconds of
 * SystemClock.elapsedRealtime. setData turns each bean's server times into startAt and endAt,
 * onBindViewHolder turns those deadlines into the time label, and the ticker re-binds every row
 * once a second. putMap moves a matching row's endAt when a pushed message arrives, and the next
 * bind shows it. setData restarts the ticker, which keeps re-posting itself on the shared Handler
 * until stopThread removes it. The check flag decides whether a tap flips the bean's is_check or
 * goes to the item listener.
 */
package com.bellavio.auction.ui;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.ClassRightBean;
import com.bellavio.auction.utils.OnItemClickListener;
import com.bellavio.auction.utils.Utils;
import com.bumptech.glide.Glide;
import com.zhy.autolayout.utils.AutoUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Auction rows with live prices and countdowns: a ticker redraws the countdowns once a second, and
 * putMap applies pushed bids and results. In check mode a tap ticks the row instead of opening it.
 */
public class ClassRightAdapter extends RecyclerView.Adapter<ClassRightAdapter.ViewHolder> {

    protected Context context;
    private List<ClassRightBean> list = new ArrayList<>();
    private OnItemClickListener onItemClick;
    private boolean check;
    private Handler handler = new Handler();
    /**
     * Re-posting itself makes a once-a-second loop on the Looper of the thread that built the
     * adapter; each run re-binds every visible row, so each countdown drops by one.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
            handler.postDelayed(this, 1000);
        }
    };

    public ClassRightAdapter(Context context) {
        this.context = context;
    }

    /** The row layout; subclasses give another with the same ids. */
    protected int getLayoutId() {
        return R.layout.adapter_class_right;
    }

    /**
     * Counts seconds since boot, including deep sleep, and is not moved by changes to the wall
     * clock, so the stored deadlines keep their meaning while the app runs.
     */
    private static long now() {
        return SystemClock.elapsedRealtime() / 1000;
    }

    /** Page 1 replaces the rows, later pages add to them. */
    public void setData(List<ClassRightBean> beans, int page) {
        if (page == 1) {
            list.clear();
        }
        for (ClassRightBean bean : beans) {
            // The server's gap from its own now_time is laid onto the local clock: with now() at
            // 5000, active_time 1000, now_time 990 and expire 1060, startAt is 5010 and endAt is
            // 5070, so the row waits ten seconds and then counts down from 60.
            bean.startAt = now() + bean.getActive_time() - bean.getNow_time();
            bean.endAt = now() + bean.getExpire() - bean.getNow_time();
        }
        list.addAll(beans);
        notifyDataSetChanged();
        // Removing any pending tick first keeps a single loop; without it each page load would
        // start another loop and the rows would redraw more than once a second.
        stopThread();
        handler.postDelayed(ticker, 1000);
    }

    public ClassRightBean getBean(int position) {
        return list.get(position);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void setNoData() {
        clear();
    }

    public void setCheck(boolean check) {
        this.check = check;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener li) {
        this.onItemClick = li;
    }

    /** A bid (code 1) restarts the row's countdown at the new price; a result (2 to 5) ends it. */
    public void putMap(String id, JSONObject obj) {
        int code = obj.optInt("code");
        // A missing code reads as 0 and, like any code above 5, leaves the rows untouched.
        if (code < 1 || code > 5) {
            return;
        }
        JSONObject auction = obj.optJSONObject("data").optJSONObject("auction");
        for (ClassRightBean bean : list) {
            // The loop does not stop at the first match, so every row with this id gets the new
            // price and deadline.
            if (bean.getAuction_id().equals(id)) {
                bean.setCurrent_price(auction.optString("current_price"));
                // With per_countdown 30 the row shows 00:30 worth of time on the next tick; any
                // result code sets the deadline to the present second, so left is 0.
                bean.endAt = code == 1 ? now() + auction.optLong("per_countdown") : now();
            }
        }
        notifyDataSetChanged();
    }

    public void stopThread() {
        handler.removeCallbacks(ticker);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ClassRightBean bean = list.get(position);
        Glide.with(context).load(Utils.getImgUrl(bean.getThumb())).error(R.drawable.normal_header).into(holder.img);
        holder.titleTv.setText(bean.getTitle());
        holder.priceTv.setText("￥" + bean.getCurrent_price());
        long left = bean.endAt - now();
        // The not-yet-started case is checked first, so a row before its start never shows a
        // countdown even when endAt lies ahead.
        if (bean.startAt > now()) {
            holder.timeTv.setText("即将开始");
        } else if (left > 0) {
            // For left 125 the parts are 125 / 60 = 2 minutes and 125 % 60 = 5 seconds, each
            // passed through Utils.getDouble before joining with a colon.
            holder.timeTv.setText(Utils.getDouble(String.valueOf(left / 60)) + ":" + Utils.getDouble(String.valueOf(left % 60)));
        } else {
            holder.timeTv.setText("已结束");
        }
        holder.checkImg.setVisibility(check ? View.VISIBLE : View.GONE);
        holder.checkImg.setSelected(bean.is_check());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.title_tv)
        TextView titleTv;
        @BindView(R.id.price_tv)
        TextView priceTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.check_img)
        ImageView checkImg;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            if (check) {
                // The tick lives in the bean rather than the view, so it survives the ticker's
                // full redraws; only this row is re-bound here.
                list.get(position).set_check(!list.get(position).is_check());
                notifyItemChanged(position);
            } else if (onItemClick != null) {
                onItemClick.onItemClick(position);
            }
        }
    }
}
