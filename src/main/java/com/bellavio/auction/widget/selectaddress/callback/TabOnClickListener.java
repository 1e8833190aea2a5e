/*
 * Reports a click on a tab view together with that tab's position.
 */
package com.bellavio.auction.widget.selectaddress.callback;

import android.view.View;

public interface TabOnClickListener {
    void onClick(View view, int position);
}
