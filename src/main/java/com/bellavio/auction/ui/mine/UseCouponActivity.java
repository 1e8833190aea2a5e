/*
 * Sets the screen title and draws a QR bitmap whose content is the fixed string "a", 275 scaled by
 * screen width on each side. Its four view fields are filled by UseCouponActivity_ViewBinding, and
 * only qrImg is written here.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.utils.EncodingUtils;
import com.zhy.autolayout.utils.AutoUtils;

public class UseCouponActivity extends IBaseActivity {
    @BindView(R.id.manj_tv)
    TextView manjTv;
    @BindView(R.id.token_tv)
    TextView tokenTv;
    @BindView(R.id.qr_img)
    ImageView qrImg;
    @BindView(R.id.code_tv)
    TextView codeTv;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so any read of it inside IBaseActivity.onCreate already sees
        // false.
        whiteStatus = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_coupon);
    }

    @Override
    public void initData() {
        setTitle("我的商家券");

        int size = AutoUtils.getPercentWidthSize(275);
        qrImg.setImageBitmap(EncodingUtils.createQRCode("a",size,size,null));
    }

}
