package com.bellavio.auction.ui.home;

import com.bellavio.auction.ui.AgreementActivity;

import java.util.HashMap;

/**
 * 竞拍说明: how bidding on the auction in the "id" extra goes, from the server.
 */
public class Instructions extends AgreementActivity {

    @Override
    public void initData() {
        setTitle("竞拍说明");
        HashMap<String, String> map = new HashMap<>();
        map.put("auction_id", getIntent().getStringExtra("id"));
        getContent("api/auctionList/instructions", map, "获取竞拍说明失败");
    }
}
