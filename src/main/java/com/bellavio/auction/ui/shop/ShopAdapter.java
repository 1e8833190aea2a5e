/*
 * Lists coin packages. Each row shows the coins a package gives and the text from priceText, which
 * subclasses override to show a different cost. The chosen package is the bean whose check flag is
 * set. setData and a row tap both copy that bean's id into the public id field, and a tap also
 * writes its coins into the optional label pBtv.
 */
package com.bellavio.auction.ui.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.BuyBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Top-up packages: coins and price, one chosen at a time; id is the chosen one's, and the given
 * label shows the coins it buys.
 */
public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {

    /**
     * Id of the chosen package; it keeps its old value when setData gets a list with nothing
     * checked.
     */
    public String id;
    private Context context;
    private List<BuyBean.Money> list = new ArrayList<>();
    private TextView pBtv;

    public ShopAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BuyBean.Money> list, TextView pBtv) {
        this.list = list;
        this.pBtv = pBtv;
        // If several beans arrive checked, the last one's id wins, while each of them still shows
        // as selected until a tap.
        for (BuyBean.Money money : list) {
            if (money.isCheck()) {
                id = money.getId();
            }
        }
        notifyDataSetChanged();
    }

    /** What the package costs. */
    protected String priceText(BuyBean.Money money) {
        return "￥" + money.getPrice();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BuyBean.Money money = list.get(position);
        holder.coinTv.setText(money.getGet_coin() + "竞币");
        holder.priceTv.setText(priceText(money));
        holder.itemView.setSelected(money.isCheck());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.coin_tv)
        TextView coinTv;
        @BindView(R.id.price_tv)
        TextView priceTv;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            itemView.setOnClickListener(v -> {
                BuyBean.Money chosen = list.get(getLayoutPosition());
                for (BuyBean.Money money : list) {
                    // Beans are compared by reference, so only the tapped bean stays checked even
                    // if two beans carry the same id.
                    money.setCheck(money == chosen);
                }
                id = chosen.getId();
                // The label is optional; setData may be given null for it.
                if (pBtv != null) {
                    pBtv.setText(chosen.getGet_coin() + "竞币");
                }
                notifyDataSetChanged();
            });
        }
    }
}
