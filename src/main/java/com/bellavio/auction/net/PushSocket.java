package com.bellavio.auction.net;

import com.bellavio.auction.utils.SysConstant;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The app's live channel to the server: one WebSocket at base_url + "ws", reopened when it drops.
 * Each text frame that arrives is posted on EventBus as a JSONObject.
 */
public class PushSocket {

    private static final long RETRY_SECONDS = 3;
    private static final OkHttpClient client = new OkHttpClient();
    private static final ScheduledExecutorService retry = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "push-retry");
        thread.setDaemon(true);
        return thread;
    });
    private static WebSocket socket;

    /** Opens the channel, closing one that is already open. */
    public static synchronized void open() {
        if (socket != null) {
            socket.cancel();
        }
        Request request = new Request.Builder().url(SysConstant.base_url + "ws").build();
        socket = client.newWebSocket(request, new Listener());
    }

    /** Writes a text frame; false when the channel is not open. */
    public static synchronized boolean send(String text) {
        return socket != null && socket.send(text);
    }

    private static void reopen(WebSocket dropped) {
        retry.schedule(() -> {
            synchronized (PushSocket.class) {
                // Only the current socket is reopened: one replaced by open() stays closed.
                if (socket == dropped) {
                    open();
                }
            }
        }, RETRY_SECONDS, TimeUnit.SECONDS);
    }

    private static class Listener extends WebSocketListener {

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                EventBus.getDefault().post(new JSONObject(text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            reopen(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            reopen(webSocket);
        }
    }
}
