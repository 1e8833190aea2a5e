/*
 * Tests NetHelper's raw request calls against the in-process server, which TestServer starts once
 * and points the app's settings at. The POST test checks that the custom headers arrive, that a
 * null parameter is dropped and that the callback runs on the main thread. The GET test checks
 * that a WeChat URL is sent through wx_api_url, which TestServer.start sets to the same server.
 * Each callback writes its result into an AtomicReference, and idleUntil keeps running the main
 * looper until that reference is filled.
 */
package com.bellavio.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.bellavio.auction.net.NetHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetHelperTest {

    /**
     * Holds the server that TestServer.start returns, so the tests can read what it recorded per
     * path in lastHeaders and lastParams.
     */
    private static StandInServer server;

    @BeforeClass
    public static void server() throws Exception {
        // TestServer.start builds the server only once, so later calls just point base_url at it
        // again and reopen the push socket.
        server = TestServer.start();
    }

    @Test
    public void postReachesServerWithHeadersAndNoNullsAndAnswersOnMainThread() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "index");
        params.put("page", 1);
        params.put("member_id", null);
        // body also marks completion, because both the success path and the failure path set it
        // and the wait below ends on either.
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        NetHelper.rawPost("api/banner/index", params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                thread.set(Thread.currentThread());
                try {
                    // A failed read stores the exception text, so the wait still ends and the JSON
                    // parse below fails visibly.
                    body.set(response.body().string());
                } catch (Exception e) {
                    body.set(e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                body.set(t.toString());
            }
        });
        TestServer.idleUntil(() -> body.get() != null);

        assertSame(Looper.getMainLooper().getThread(), thread.get());
        JSONObject answer = new JSONObject(body.get());
        assertEquals(1, answer.getInt("code"));
        assertEquals(3, answer.getJSONArray("data").length());
        assertEquals("ANDROID", server.lastHeaders.get("api/banner/index").get("agent"));
        assertEquals("1", server.lastHeaders.get("api/banner/index").get("version"));
        // The integer 1 is recorded by the server as the text "1".
        assertEquals("1", server.lastParams.get("api/banner/index").get("page"));
        assertFalse(server.lastParams.get("api/banner/index").containsKey("member_id"));
    }

    @Test
    public void weChatUrlsGoToTheirSetting() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        NetHelper.rawGet("https://api.weixin.qq.com/sns/userinfo?access_token=none&openid=o1", new HashMap<String, String>())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            body.set(response.body().string());
                        } catch (Exception e) {
                            body.set(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        body.set(t.toString());
                    }
                });
        TestServer.idleUntil(() -> body.get() != null);

        assertEquals(40001, new JSONObject(body.get()).getInt("errcode"));
        // The server records the query parameters under the path alone, so finding openid o1 there
        // shows the request reached this server.
        assertEquals("o1", server.lastParams.get("sns/userinfo").get("openid"));
    }
}
