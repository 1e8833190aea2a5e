/*
 * Receives the current and maximum progress values when progress changes.
 */
package com.bellavio.auction.widget.versionupdate;

public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
