/*
 * Loads the help topics from the server when built and shows one title per row. The topic array
 * starts empty, so the list shows nothing until the answer arrives and replaces it. A tapped row
 * opens the help article, passing that topic's title and id.
 */
package com.bellavio.auction.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.mine.HelpDetailActivity;

import org.json.JSONArray;

import java.util.HashMap;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * The help topics, which it loads from the server itself; a topic opens its article.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ViewHolder> {

    private Context context;
    /**
     * Starts empty so getItemCount is 0 before the server answers.
     */
    private JSONArray topics = new JSONArray();

    public HelpAdapter(Context context) {
        this.context = context;
        // The request starts in the constructor, so building the adapter is enough to fill it.
        NetHelper.post(context, "api/help/index", new HashMap<>(), "获取帮助失败", answer -> {
            // The whole array is swapped for the answer and the list redrawn in full.
            topics = answer.optJSONArray("data");
            notifyDataSetChanged();
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_left_class, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleTv.setText(topics.optJSONObject(position).optString("title"));
    }

    @Override
    public int getItemCount() {
        return topics.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_tv)
        TextView titleTv;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The position is read when the row is tapped, so a recycled holder opens the topic it
            // now shows.
            itemView.setOnClickListener(v -> context.startActivity(new Intent(context, HelpDetailActivity.class)
                    .putExtra("title", topics.optJSONObject(getLayoutPosition()).optString("title"))
                    .putExtra("id", topics.optJSONObject(getLayoutPosition()).optString("id"))));
        }
    }
}
