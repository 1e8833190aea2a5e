/*
 * Opens the web page named by the "url" extra with JavaScript on. The back key steps back through
 * the page history before leaving the screen.
 */
package com.bellavio.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;

import butterknife.BindView;

/**
 * A web page: the "url" extra, with its links opening in the same view.
 */
public class MyWebViewActivity extends IBaseActivity {

    @BindView(R.id.webView)
    WebView webview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
    }

    @Override
    public void initData() {
        setTitle("详情");
        webview.getSettings().setJavaScriptEnabled(true);
        // A default WebViewClient is what keeps link taps inside this view; without a client set,
        // links would open outside the app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, and leaves the screen only when there is nothing left
        // to go back to.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
