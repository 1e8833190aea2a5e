package com.bellavio.auction.utils;

import android.os.CountDownTimer;

/**
 * A countdown with a one-second tick, such as the wait before another SMS code. Cancelling or
 * stopping it does not call mFinish: the caller resets its button itself.
 */
public class CountTimer {

    private CountDownTimer timer;
    private CountTimerListener listener;

    public void setCountTimerListener(CountTimerListener listener) {
        this.listener = listener;
    }

    /** Starts a new countdown, cancelling one that is running. */
    public void startCount(long millisInFuture) {
        cancelCountTimer();
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.mTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.mFinish();
                }
            }
        }.start();
    }

    public void cancelCountTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Cancels and lets go of the listener, for onDestroy. */
    public void stopCountTimer() {
        cancelCountTimer();
        listener = null;
    }
}
