/*
 * Receives CountTimer's per-second ticks and its end.
 */
package com.bellavio.auction.utils;

public interface CountTimerListener {
    void mTick(long millisUntilFinished);

    void mFinish();
}
