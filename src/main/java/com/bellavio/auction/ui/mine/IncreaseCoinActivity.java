package com.bellavio.auction.ui.mine;

/**
 * 赠币明细: the free-coin log, built as the coin log is.
 */
public class IncreaseCoinActivity extends CompeteCoinActivity {

    {
        logPath = "api/freecoin/freeCoinLog";
    }

    @Override
    public void initData() {
        super.initData();
        setTitle("赠币明细");
    }
}
