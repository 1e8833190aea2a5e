/*
 * Recycler adapter for asset records: setData appends pages, and clear empties them before a fresh
 * first page. Each row shows the time, the type, an income or expense label and the amount
 * coloured by its sign. The backing list is created on the first non-empty setData, and
 * getItemCount reports 0 until then.
 */
package com.bellavio.auction.ui.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.ZichanguanliBean;
import com.bellavio.auction.utils.Utils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class MineZichanguanliAdapter extends RecyclerView.Adapter<MineZichanguanliAdapter.ViewHolder>{

    private List<ZichanguanliBean> list;
    private Context context;

    public MineZichanguanliAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces, so pages accumulate in request order; a null or empty page
     * leaves the rows and the view untouched.
     */
    public void setData(List<ZichanguanliBean> data){
        if (data == null || data.size() == 0) return;
        if (list == null) list = new ArrayList<>();
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Notifies only when rows were actually removed, so clearing an empty adapter does not redraw.
     */
    public void clear(){
        if (list != null && list.size() > 0){
            list.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_zichanguanli, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ZichanguanliBean bean = list.get(position);
        holder.timeTv.setText("时间：" + bean.getCreate_time());
        // An empty or missing type falls back to the fixed "积分" label.
        if (Utils.noEmpty(bean.getType())){
            holder.lxTv.setText("类型：" + bean.getType());
        } else {
            holder.lxTv.setText("类型：积分");
        }
        // The sign is found by text: an amount such as "-5" is labelled expense in the accent
        // colour, and "5" is labelled income in the green colour.
        if (bean.getAmount().contains("-")){
            holder.zcTv.setText("支出");
            holder.moneyView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.zcTv.setText("收入");
            holder.moneyView.setTextColor(context.getResources().getColor(R.color.color_89c95b));
        }
        holder.moneyView.setText(bean.getAmount());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.lx_tv)
        TextView lxTv;
        @BindView(R.id.zc_tv)
        TextView zcTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.money_tv)
        TextView moneyView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Rescales the inflated row's dimensions with AutoUtils so they fit the screen size.
            AutoUtils.auto(itemView);
        }
    }
}
