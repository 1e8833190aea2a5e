package com.bellavio.auction.ui.mine;

import com.bellavio.auction.ui.home.NewsListActivity;

/**
 * 我的消息: the message centre.
 */
public class MineMsgActivity extends NewsListActivity {
}
