package com.bellavio.auction.ui.mine;

import android.content.Context;

/**
 * Commissions: the log rows of the free coins earned from invitees.
 */
public class CommissionAdapter extends IntegralListAdapter {

    public CommissionAdapter(Context context) {
        super(context);
    }
}
