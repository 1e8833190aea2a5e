/*
 * Shows a prize result whose image and label depend on the text given at construction. Views are
 * bound in the constructor but filled only in show(), so the text must be set before showing. One
 * button opens the order list and closes the dialog; another view only closes it.
 */
package com.bellavio.auction.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellavio.auction.R;
import com.bellavio.auction.ui.mine.MineOrderActivity;

/**
 * 抽奖弹框
 */

public class WinningDialog extends Dialog {
    @BindView(R.id.img_view)
    ImageView imgView;
    @BindView(R.id.text_tv)
    TextView textTv;
    private String text;

    public WinningDialog(@NonNull Context context,String text) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_winning);
        // Binding must follow setContentView, since the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        this.text=text;
    }

    @Override
    public void show() {
        super.show();
        // Only this exact string selects the no-prize image and a retry label; any other text,
        // null included, goes to the prize branch and is shown as given.
        if ("谢谢惠顾".equals(text)) {
            imgView.setImageResource(R.drawable.xxhg_icon);
            textTv.setText("再抽一次");
        } else {
            imgView.setImageResource(R.drawable.gxzj_icon);
            textTv.setText(text);
        }
    }

    @OnClick(R.id.tv_go)
    public void onClick(View view) {
        getContext().startActivity(new Intent(getContext(), MineOrderActivity.class));
        dismiss();
    }

    @OnClick(R.id.imageView)
    public void onViewClicked() {
        dismiss();
    }
}
