/*
 * Binds a list of address JSON objects to rows and reports taps through one listener with a type
 * code. setData swaps in the caller's list and redraws; getObj hands back the object at a position
 * so the listener can act on it. Each holder routes its own taps through click, which adds the
 * current position.
 */
package com.bellavio.auction.ui.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.zhy.autolayout.utils.AutoUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Addresses: name, phone, the address, and the default mark. Taps report the row and what was
 * tapped: -1 the row, 0 默认, 1 删除, 2 编辑.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, int type);
    }

    private Context context;
    private List<JSONObject> list = new ArrayList<>();
    private OnItemClickListener onItemClick;

    public AddressAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener li) {
        this.onItemClick = li;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show on the next
     * redraw.
     */
    public void setData(List<JSONObject> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * position must be within the list; the position the listener receives can be passed straight
     * in.
     */
    public JSONObject getObj(int position) {
        return list.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_address, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject obj = list.get(position);
        holder.nameTv.setText(obj.optString("name") + "  " + obj.optString("phone"));
        holder.addressTv.setText(obj.optString("address"));
        // Only a default of 1 marks the address as the default, giving the selected state and
        // 默认地址; a 0 or a missing key gives 设为默认.
        holder.defaultTv.setSelected(1 == obj.optInt("default"));
        holder.defaultTv.setText(1 == obj.optInt("default") ? "默认地址" : "设为默认");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.address_tv)
        TextView addressTv;
        @BindView(R.id.default_tv)
        TextView defaultTv;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            // A tap anywhere else on the row reports type -1.
            itemView.setOnClickListener(v -> click(-1));
        }

        @OnClick({R.id.default_tv, R.id.del_tv, R.id.edit_tv})
        void onClick(View view) {
            // Delete gives 1 and edit gives 2; the default label falls through to 0.
            click(view.getId() == R.id.del_tv ? 1 : view.getId() == R.id.edit_tv ? 2 : 0);
        }

        private void click(int type) {
            if (onItemClick != null) {
                // The position is taken at tap time, so it matches the row after inserts or moves.
                // With no listener set, taps do nothing.
                onItemClick.onItemClick(getLayoutPosition(), type);
            }
        }
    }
}
