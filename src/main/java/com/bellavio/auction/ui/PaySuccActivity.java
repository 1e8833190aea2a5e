/*
 * Shows the payment-success screen with two exits: one returns to MainActivity and the other opens
 * MineOrderActivity, each with SINGLE_TOP and CLEAR_TOP so an existing instance in the task is
 * reused.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.OnClick;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.ui.mine.MineOrderActivity;

/**
 * 支付成功
 */
public class PaySuccActivity extends IBaseActivity {
    private String orderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_succ);
    }

    @Override
    public void initData() {
        setTitle("支付成功");
        orderId = getIntent().getStringExtra("order_id");

    }

    @OnClick({R.id.fhsy_tv, R.id.ckdd_tv})
    public void onClick(View view) {
        Intent order = null;
        switch (view.getId()) {
            case R.id.fhsy_tv:
                Intent intent = new Intent(mContext, MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, every screen above it is
                // closed, including this one; otherwise a new MainActivity starts on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.ckdd_tv://查看订单
                order = new Intent(mContext, MineOrderActivity.class);
                order.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                order.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(order);
                break;
            default:
                break;
        }
    }
}
