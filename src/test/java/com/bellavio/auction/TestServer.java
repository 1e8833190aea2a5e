package com.bellavio.auction;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bellavio.auction.utils.SysConstant;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The in-process stand-in server the tests run against, and waiting for the app's network work. */
public class TestServer {

    private static StandInServer server;

    /** Starts the server once and points the app's settings at it. */
    public static StandInServer start() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
            server.start(0, true);
        }
        SysConstant.base_url = "http://127.0.0.1:" + server.getListeningPort() + "/";
        SysConstant.wx_api_url = SysConstant.base_url;
        return server;
    }

    /** A tap, and what it posts (ButterKnife re-arms its clicks through a post). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(TextView field, String text) {
        field.setText(text);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
