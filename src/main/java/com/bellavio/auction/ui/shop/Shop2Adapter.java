package com.bellavio.auction.ui.shop;

import android.content.Context;

import com.bellavio.auction.bean.BuyBean;

import java.util.List;

/**
 * Points exchange options: the coins each gives and the points it takes, one chosen at a time.
 */
public class Shop2Adapter extends ShopAdapter {

    public Shop2Adapter(Context context) {
        super(context);
    }

    public void setData(List<BuyBean.Money> list) {
        setData(list, null);
    }

    @Override
    protected String priceText(BuyBean.Money money) {
        return money.getScore() + "积分";
    }
}
