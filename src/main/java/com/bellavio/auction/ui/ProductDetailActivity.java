package com.bellavio.auction.ui;

import android.text.Html;

/**
 * 商品详情: the item's description, HTML handed over in the "content" extra.
 */
public class ProductDetailActivity extends AgreementActivity {

    @Override
    public void initData() {
        setTitle("商品详情");
        String content = getIntent().getStringExtra("content");
        contentTv.setText(Html.fromHtml(content == null ? "" : content));
    }
}
