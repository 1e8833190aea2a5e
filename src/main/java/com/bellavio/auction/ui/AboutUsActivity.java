package com.bellavio.auction.ui;

import java.util.HashMap;

/**
 * 关于我们: the app's about text from the server.
 */
public class AboutUsActivity extends AgreementActivity {

    @Override
    public void initData() {
        setTitle("关于我们");
        getContent("api/config/about", new HashMap<>(), "获取关于我们失败");
    }
}
