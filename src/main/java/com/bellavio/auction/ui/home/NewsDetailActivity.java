/*
 * Shows one message's title, time and content under a fixed screen title; nothing is loaded from
 * the network, and each view is filled from the launching intent's title, time and content extras.
 */
package com.bellavio.auction.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;

public class NewsDetailActivity extends IBaseActivity {

    @BindView(R.id.title_tv)
    TextView title_tv;
    @BindView(R.id.time_tv)
    TextView time_tv;
    @BindView(R.id.content_tv)
    TextView content_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_newdetail);
    }

    @Override
    public void initData() {
        setTitle("消息详情");
        title_tv.setText(getIntent().getStringExtra("title"));
        time_tv.setText(getIntent().getStringExtra("time"));
        content_tv.setText(getIntent().getStringExtra("content"));
    }
}
