/*
 * A dialog filled from a coupon bean. It shows the price after a yuan sign and the coin amount
 * followed by the user's virtual currency name, and its close button dismisses it.
 */
package com.bellavio.auction.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.BuyCouponsBean;
import com.bellavio.auction.bean.User;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * 购物券说明: what the chosen coupon costs and what it gives.
 */
public class UseDialog extends Dialog {

    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.coin_tv)
    TextView coinTv;

    public UseDialog(@NonNull Context context, BuyCouponsBean bean, int type) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_use);
        // Needs the content view set first; priceTv and coinTv stay null until this runs.
        ButterKnife.bind(this);
        priceTv.setText("￥" + bean.getPrice());
        // The coin count sits between a fixed prefix and the currency name that User returns.
        coinTv.setText("购买后获得" + bean.getCoin() + User.getVirtual_name());
    }

    @OnClick(R.id.close_tv)
    public void onClick() {
        dismiss();
    }
}
