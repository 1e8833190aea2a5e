package com.bellavio.auction.ui.mine;

import com.bellavio.auction.ui.home.HelpActivity;

/**
 * 新手帮助: the help topics, as the home tab's help shows them.
 */
public class NewPeopleHelpActivity extends HelpActivity {

    @Override
    public void initData() {
        setTitle("新手帮助");
    }
}
