/*
 * Checks both directions of the app's push channel. A frame broadcast by the server must reach an
 * EventBus subscriber on the main thread as a JSONObject, and a bid passed to MainActivity.send
 * must appear in server.frames. Both steps retry inside idleUntil because the channel connects
 * only after the activity starts. The subscriber is unregistered in finally so that it does not
 * stay on the bus.
 */
package com.bellavio.auction;

import static org.junit.Assert.assertEquals;

import com.bellavio.auction.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {

    private static StandInServer server;
    /**
     * Collects every JSONObject posted on the bus, in order; the test reads only the first one.
     */
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        server = TestServer.start();
    }

    /**
     * With MAIN mode, delivery goes through the main looper, so events arrive only while idleUntil
     * idles it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JSONObject obj) {
        received.add(obj);
    }

    @Test
    public void broadcastReachesSubscriberAndSendReachesServer() throws Exception {
        // Clears EventBus's static default instance, so the getDefault() call below builds a new
        // bus.
        TestServer.freshEventBus();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().register(this);
        try {
            // Sent again until it arrives: the app's channel may still be connecting.
            TestServer.idleUntil(() -> {
                // Each poll broadcasts again, so several copies may arrive, and only the first one
                // is checked.
                server.broadcast("{\"code\":4,\"data\":{\"auction\":{\"auction_id\":\"7\"}}}");
                return !received.isEmpty();
            });
            assertEquals("7", received.get(0).getJSONObject("data").getJSONObject("auction").getString("auction_id"));

            String bid = "{\"type\":\"jingpai\",\"auction_id\":\"7\",\"num\":\"1\"}";
            TestServer.idleUntil(() -> {
                main.send(bid);
                // The frame has to arrive exactly as sent, because contains compares whole
                // strings.
                return server.frames.contains(bid);
            });
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
