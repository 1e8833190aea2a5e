package com.bellavio.auction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.PushSocket;
import com.bellavio.auction.utils.SysConstant;
import com.bellavio.auction.wxapi.WXPayEntryActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import standin.StandInServer;

/** The in-process stand-in server the tests run against, and waiting for the app's network work. */
public class TestServer {

    private static StandInServer server;

    /** Starts the server once and points the app's settings at it. */
    public static StandInServer start() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
            // A bid left running by one test would otherwise close 20 s later, inside another.
            server.auctions.bidCountdown(3600);
            server.start(0, true);
        }
        SysConstant.base_url = "http://127.0.0.1:" + server.getListeningPort() + "/";
        SysConstant.wx_api_url = SysConstant.base_url;
        PushSocket.open();
        return server;
    }

    /**
     * A new EventBus for the next test: Robolectric empties the main looper between tests, and a
     * delivery to the main thread still queued then would hold up the old bus's later ones.
     */
    public static void freshEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A second client of the push channel: what it receives, and bids as the given member. */
    public static class Bidder extends WebSocketListener {
        public final List<String> received = new CopyOnWriteArrayList<>();
        final WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder()
                .url("ws://127.0.0.1:" + server.getListeningPort() + "/ws").build(), this);

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            received.add(text);
        }

        public void bid(String memberId, String auctionId) {
            com.alibaba.fastjson.JSONObject member = server.accounts.member("member_id", memberId);
            socket.send(new com.alibaba.fastjson.JSONObject().fluentPut("type", "jingpai").fluentPut("member_id", memberId)
                    .fluentPut("token", member.getString("token")).fluentPut("auction_id", auctionId)
                    .fluentPut("num", "1").toJSONString());
        }
    }

    /** The WeChat app, as the SDK checks it before it hands WeChat a payment request. */
    public static void installWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet.PayUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The prepay id of the payment request that the app hands the WeChat app, once it does. */
    public static String prepayId() throws InterruptedException {
        Intent[] request = new Intent[1];
        idleUntil(() -> (request[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return request[0].getStringExtra("_wxapi_payreq_prepayid");
    }

    /** The intent the WeChat app starts wxapi.WXPayEntryActivity with after a payment. */
    public static Intent payResult(int errCode, String prepayId) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        return fromWeChat(resp, WXPayEntryActivity.class);
    }

    /** The intent the WeChat app starts the app's entry activity with, carrying its answer. */
    public static Intent fromWeChat(BaseResp resp, Class<? extends Activity> entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0, "com.tencent.mm"));
    }

    /** Signs the seed member in, as its login would. */
    public static void logIn(String memberId) throws Exception {
        User.setUser(new JSONObject(server.accounts.member("member_id", memberId).toJSONString()));
        User.setLogin(true);
    }

    /** Waits until the app's push channel reaches the server. */
    public static void connected() throws InterruptedException {
        String probe = "{\"type\":\"probe\",\"at\":" + System.nanoTime() + "}";
        idleUntil(() -> PushSocket.send(probe) && server.frames.contains(probe));
    }

    /** The texts the screen shows, after a layout pass (lists make their rows in layout). */
    public static String screen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return texts(decor);
    }

    /** The texts shown within the view, as laid out last. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    /** The list row that shows the text. */
    public static View row(Activity activity, String text) {
        screen(activity);
        return row(activity.getWindow().getDecorView(), text);
    }

    /** The list row within the view that shows the text, as laid out last. */
    public static View row(View within, String text) {
        ArrayList<View> found = new ArrayList<>();
        within.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** A tap, and what it posts (ButterKnife re-arms its clicks through a post). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user drags a finger down the view (or up, from a greater y) and lets go. */
    public static void drag(View view, int fromY, int toY) {
        for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, fromY}, {MotionEvent.ACTION_MOVE, toY}, {MotionEvent.ACTION_UP, toY}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 10, event[1], 0));
        }
    }

    /** The user pulls up at the end of a list, once the last load has settled (200 ms). */
    public static void pullUp(View refresh) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        drag(refresh, 500, 0);
    }

    /** The refresh layout that holds the view. */
    public static View refreshLayoutOf(View view) {
        while (!(view instanceof SmartRefreshLayout)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Does the action while the server can't be reached. */
    public static void offline(Runnable action) {
        String root = SysConstant.base_url;
        SysConstant.base_url = "http://127.0.0.1:1/";
        try {
            action.run();
        } finally {
            SysConstant.base_url = root;
        }
    }

    public static void type(TextView field, String text) {
        field.setText(text);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Does the action and waits for the toast it brings. */
    public static void toast(Runnable action, String expected) throws InterruptedException {
        ShadowToast.reset();
        action.run();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the server holds one more picture than before and the app has its answer. */
    public static void uploaded(int before) throws InterruptedException {
        idleUntil(() -> server.orders.uploads.size() == before + 1 && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The server's member. */
    public static com.alibaba.fastjson.JSONObject member(String id) {
        return server.accounts.member("member_id", id);
    }

    /** The colour of the picture the image view shows, once loaded. */
    public static int colour(Activity activity, View image) throws InterruptedException {
        idleUntil(() -> screen(activity) != null && ((ImageView) image).getDrawable() != null);
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Drawable picture = ((ImageView) image).getDrawable();
        picture.setBounds(0, 0, 1, 1);
        picture.draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 0);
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
