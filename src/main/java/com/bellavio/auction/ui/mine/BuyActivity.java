/*
 * Hosts ShopFragment in the buy_content container under the title 购买竞买券.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.ui.shop.ShopFragment;

/**
 * 购券: buying bid vouchers, the screen that hosts the voucher shop.
 */
public class BuyActivity extends IBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
    }

    @Override
    public void initData() {
        setTitle("购买竞买券");
        // replace, not add, puts the one ShopFragment in place of whatever the container holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.buy_content, new ShopFragment()).commit();
    }
}
