package com.bellavio.auction;

import android.app.Application;

import com.bellavio.auction.net.PushSocket;
import com.bellavio.auction.utils.SharedPreferencesUtils;

/**
 * Gives the static helpers the application context and opens the push channel, which lives as long
 * as the app does.
 */
public class AuctionApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferencesUtils.init(this);
        PushSocket.open();
    }
}
