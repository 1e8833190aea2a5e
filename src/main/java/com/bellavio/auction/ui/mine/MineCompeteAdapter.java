/*
 * Shows the user's auction entries as RecyclerView rows and turns button taps into numbered
 * actions for a caller-supplied listener. Rows come from addData, which appends, and clear and
 * remove shrink the list. onBindViewHolder first resets every row to a default look, then styles
 * it by the bean's type string ("buying", "buyed", "nobuyed", "nopay"), and a set* helper labels
 * the two buttons and attaches their click handlers. Each button carries its row position as a
 * tag, and a handler reads that tag at click time to find the bean and pass an auction id or order
 * id to OnItemClick with an action code from 0 to 7.
 */
package com.bellavio.auction.ui.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bellavio.auction.R;
import com.bellavio.auction.bean.CompeteBean;
import com.bellavio.auction.utils.Utils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class MineCompeteAdapter extends RecyclerView.Adapter<MineCompeteAdapter.ViewHolder> {

    /**
     * Stays null until the first addData call with items; getItemCount, getBean, clear and remove
     * each handle the null case.
     */
    private List<CompeteBean> list;
    private Context context;

    public MineCompeteAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null for a null or empty list; otherwise an out-of-range position throws from
     * List.get just as it would for a direct call.
     */
    public CompeteBean getBean(int position) {
        return list == null || list.size() <= 0 ? null : list.get(position);
    }

    /**
     * Only notifies when there was something to remove, so clearing an empty adapter does not
     * cause a redraw.
     */
    public void clear() {
        if (list != null && list.size() > 0) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * May be null; every click handler checks it, so taps before a listener is set do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Removes by index through the int overload. A full refresh rebinds every row, so the position
     * tags on the buttons of later rows are renumbered; a stale tag would make a click act on the
     * wrong bean.
     */
    public void remove(int position) {
        if (list != null && list.size() > 0) {
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to any existing rows, for paged loading; a null or empty page returns before
     * notifying, so the view is not refreshed for nothing.
     */
    public void addData(List<CompeteBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed only for layout parameters and is not attached, since the
        // RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_minecompete, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Safe against a null list here because getItemCount returns 0 then, so no row is bound.
        CompeteBean bean = list.get(position);
        String type = bean.getType();
        // The position stored now is what the click handlers read later, and it is rewritten on
        // every bind of a recycled row.
        holder.btn1.setTag(position);
        holder.btn2.setTag(position);

        // Rows are recycled, so everything a branch below may change is first put back to its
        // default.
        holder.btn1.setVisibility(View.GONE);
        holder.btn2.setVisibility(View.GONE);
        holder.typeImg.setVisibility(View.GONE);
        holder.btnView.setVisibility(View.GONE);
        holder.chengjView.setVisibility(View.GONE);
        holder.priceTv.setVisibility(View.VISIBLE);

        holder.jsTv.setVisibility(View.VISIBLE);
        holder.jingmTv.setText("竞买价：");
        int is_sunburn = bean.getIs_sunburn();

        // The "nobuyed" branch with a non-zero flag turns this text red, so the default color is
        // restored before every bind.
        holder.numTv.setTextColor(context.getResources().getColor(R.color.color_323232));

        // A type that matches none of the four branches gets only these defaults and the common
        // fields set after the branches.
        if ("buying".equals(type)) {
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.jiesView.setVisibility(View.GONE);
            holder.statusTv.setText("进行中");
            setBuying(holder.btn1, holder.btn2);
            holder.btnView.setVisibility(View.VISIBLE);

            holder.numText.setText("我出价：");
            holder.numTv.setText(bean.getClick_num() + "次");

        } else if ("buyed".equals(type)) {
            holder.jiesView.setVisibility(View.VISIBLE);
            holder.statusTv.setVisibility(View.GONE);
            holder.typeImg.setVisibility(View.VISIBLE);
            holder.typeImg.setImageResource(R.drawable.maidao_icon);
            // The discount is shown as a percentage, e.g. 85 gives "85%".
            holder.jiesTv.setText(bean.getDiscount() + "%");
            holder.numText.setText("我出价：");
            holder.numTv.setText(bean.getClick_num() + "次");
            holder.btnView.setVisibility(View.VISIBLE);
            setBuyed(holder.btn1, holder.btn2, is_sunburn, bean.getProcess());

        } else if ("nobuyed".equals(type)) {
            // A zero flag shows one button (action 5) and hides the price; any other value takes
            // the branch below with two buttons (actions 6 and 7).
            int nobyed_flag = bean.getNobyed_flag();
            if (nobyed_flag == 0) {
                holder.btnView.setVisibility(View.VISIBLE);
                holder.btn2.setVisibility(View.VISIBLE);
                holder.jiesView.setVisibility(View.GONE);
                holder.statusTv.setVisibility(View.GONE);
                holder.priceTv.setVisibility(View.GONE);
                holder.numText.setText("已退款，已送积分");
                holder.numTv.setText("");
                holder.jingmTv.setText("未达到保底价");
                holder.btn2.setText("进入下一期");
                nextAuction(holder.btn2);

            } else {
                holder.btnView.setVisibility(View.VISIBLE);
                holder.statusTv.setText("差价购");
                holder.jiesView.setVisibility(View.VISIBLE);
                holder.statusTv.setVisibility(View.GONE);
                holder.jiesTv.setText("未买到");
                holder.jiesTv.setTextColor(context.getResources().getColor(R.color.color_f0341f));
                holder.numTv.setTextColor(context.getResources().getColor(R.color.color_f0341f));

                holder.numText.setText("我出价：");
                holder.numTv.setText(bean.getClick_num() + "次");
                holder.chengjView.setVisibility(View.GONE);
                holder.chengjTv.setText("成交人：" + bean.getDeal_name());
                holder.typeImg.setVisibility(View.VISIBLE);
                holder.typeImg.setImageResource(R.drawable.yichengjiao_icon);
                holder.tuihTv.setText(bean.getReturn_free_coin());
                holder.jsTv.setVisibility(View.GONE);
                // Both buttons of this branch work on the auction id, unlike the order-based
                // actions of "buyed" and "nopay".
                setChaJiapay(holder.btn1, holder.btn2);
            }
        } else if ("nopay".equals(type)) {
            holder.jiesView.setVisibility(View.VISIBLE);
            holder.statusTv.setVisibility(View.GONE);
            holder.btnView.setVisibility(View.VISIBLE);
            holder.jiesTv.setText(bean.getDiscount() + "%");
            holder.numText.setText("我出价：");
            holder.numTv.setText(bean.getClick_num() + "次");

            setNopay(holder.btn1, holder.btn2);

        }
        // Image, title, price and time are set for every type, after the branches.
        String url = bean.getThumb();

        Glide.with(context).load(Utils.getImgUrl(url)).into(holder.imgView);
        holder.nameTv.setText(bean.getTitle());
        holder.priceTv.setText("￥" + bean.getPrice());
        holder.timeTv.setText(bean.getTime());


    }

    /**
     * Only btn2 is used here; a tap sends action 0 with the auction id.
     */
    private void setBuying(TextView view1, TextView view2) {
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.VISIBLE);
        view2.setText("继续竞买");
        view2.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                int position = (int) v.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getAuction_id();

                onItemClickListener.OnItemClick(0, position, id);
            }
        });


    }

    /**
     * Both buttons are shown: btn1 sends action 1, btn2 action 2, each with the order id.
     */
    private void setNopay(TextView view1, TextView view2) {
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);


        view1.setText("取消订单");
        view2.setText("待支付");

        view1.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                int position = (int) v.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getOrder_id();

                onItemClickListener.OnItemClick(1, position, id);
            }
        });

        view2.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                int position = (int) v.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getOrder_id();

                onItemClickListener.OnItemClick(2, position, id);
            }
        });

    }

    /**
     * btn1 sends action 6 with the auction id, and btn2 sends action 7 with the auction id and
     * period joined by a comma.
     */
    private void setChaJiapay(TextView view1, TextView view2) {
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        view1.setText("继续竞买");
        view2.setText("差价购买");

        view1.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                int position = (int) v.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getAuction_id();

                onItemClickListener.OnItemClick(6, position, id);
            }
        });
        view2.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                int position = (int) v.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getAuction_id();
                String qishu = bean.getPeriod();
                // For auction id "123" and period "45" the listener gets "123,45", which the
                // receiver must split on the comma.
                onItemClickListener.OnItemClick(7, position, id + "," + qishu);
            }
        });


    }


    /**
     * btn1 (action 3) is always shown, while btn2 (action 4) appears only when is_sunburn is not 1
     * and process equals 2: is_sunburn 0 with process 2 shows it, and is_sunburn 1 or process 1
     * hides it. Both send the order id.
     */
    private void setBuyed(TextView view1, TextView view2, int is_sunburn, int process) {
        view1.setVisibility(View.VISIBLE);
        if (1 == is_sunburn || 2 != process) {
            view2.setVisibility(View.GONE);
        } else {
            view2.setVisibility(View.VISIBLE);
        }
        view1.setText("查看物流");
        view2.setText("晒单");

        view1.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                int position = (int) v.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getOrder_id();

                onItemClickListener.OnItemClick(3, position, id);
            }
        });
        view2.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                int position = (int) v.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getOrder_id();

                onItemClickListener.OnItemClick(4, position, id);
            }
        });

    }

    /**
     * Reads the tag of the captured view, which is the same view the listener is attached to, and
     * sends action 5 with the auction id.
     */
    private void nextAuction(TextView view) {
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                int position = (int) view.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getAuction_id();

                onItemClickListener.OnItemClick(5, position, id);
            }
        });
    }


    /**
     * Built once for each inflated row and reused across binds; its fields are filled by the
     * generated binding class when ButterKnife.bind runs.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_view)
        ImageView imgView;
        @BindView(R.id.type_img)
        ImageView typeImg;
        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.jies_view)
        View jiesView;
        @BindView(R.id.jies_tv)
        TextView jiesTv;
        @BindView(R.id.status_tv)
        TextView statusTv;
        @BindView(R.id.price_tv)
        TextView priceTv;
        @BindView(R.id.num_text)
        TextView numText;
        @BindView(R.id.num_tv)
        TextView numTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.jingm_tv)
        TextView jingmTv;
        @BindView(R.id.btn_1)
        TextView btn1;
        @BindView(R.id.btn_2)
        TextView btn2;
        @BindView(R.id.btn_view)
        View btnView;
        @BindView(R.id.chengj_view)
        View chengjView;
        @BindView(R.id.chengj_tv)
        TextView chengjTv;
        @BindView(R.id.tuih_tv)
        TextView tuihTv;
        @BindView(R.id.js_tv)
        TextView jsTv;

        /**
         * Binding comes first, and AutoUtils.auto is applied to the row only here, once per
         * created holder, not on each rebind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
        }
    }

    /**
     * action is the code chosen by the button: 0 to 2 and 5 to 7 as set above, 3 and 4 from the
     * "buyed" buttons; id is an auction id, an order id, or for 7 "auctionId,period".
     */
    public interface OnItemClickListener {
        void OnItemClick(int action, int position, String id);
    }
}
