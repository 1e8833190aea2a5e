/*
 * Robolectric tests of WeChat login and phone binding, in which the test plays the WeChat app by
 * building the intents it would send to WXEntryActivity. The shared StandInServer's accounts issue
 * WeChat auth codes and SMS codes and keep the member records the tests check afterwards. Login
 * state lives in the static User, so tests set it up or clear it themselves instead of relying on
 * run order. Screens finish after asynchronous server calls, so each check after a network step
 * waits with idleUntil.
 */
package com.bellavio.auction;

import static com.bellavio.auction.TestServer.click;
import static com.bellavio.auction.TestServer.idleUntil;
import static com.bellavio.auction.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.LoginActivity;
import com.bellavio.auction.ui.mine.BindPhoneActivity;
import com.bellavio.auction.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.StandInServer;

/** WeChat login and binding a phone, with the test playing the WeChat app's part. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    /**
     * Started once in server() and shared by all tests; its accounts hand out auth and SMS codes.
     */
    private static StandInServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = TestServer.start();
    }

    /** The intent the WeChat app starts wxapi.WXEntryActivity with after SendAuth. */
    private static Intent fromWeChat(int errCode, String code) {
        // The code stays null for the cancel and deny cases, where WeChat sends none.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return TestServer.fromWeChat(resp, WXEntryActivity.class);
    }

    /**
     * The return type is inferred from the call site, so one helper serves any view type.
     */
    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void loginButtonAsksWeChat() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(view(login, R.id.wx_login));
        // With no WeChat package on the device, the button only warns.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers the com.tencent.mm package, so the SDK treats WeChat as installed and sends
        // the auth request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        click(view(login, R.id.wx_login));
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals(1, request.getIntExtra("_wxapi_command_type", 0));
        // The request must ask for the user-info scope, which the login relies on to get the
        // WeChat nickname.
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
    }

    @Test
    public void firstWeChatLoginBindsAPhoneThenLogsStraightIn() throws Exception {
        // Someone on the login screen signs in with WeChat for the first time.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The auth code is minted for an openid the server has not seen, so the app must send the
        // user to bind a phone.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(BaseResp.ErrCode.ERR_OK, server.accounts.wechatAuthCode("wx-new-1", "小明"))).setup().get();
        idleUntil(entry::isFinishing);
        Intent bind = shadowOf(entry).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The bind screen gets the WeChat profile, including the openid, through the wxinfo extra.
        assertTrue(bind.getStringExtra("wxinfo").contains("wx-new-1"));

        BindPhoneActivity bindPhone = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        // In this first-login flow no password is asked for, unlike the "add" flow in
        // bindPhoneFromMineTab.
        assertEquals(View.GONE, view(bindPhone, R.id.edit_pass).getVisibility());
        type(view(bindPhone, R.id.edit_phone), "13900000011");
        // Clears earlier toasts, so the wait below ends only on the toast from sending the code.
        ShadowToast.reset();
        click(view(bindPhone, R.id.code_tv));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        type(view(bindPhone, R.id.code_phone), server.accounts.smsCode("13900000011", "primary"));
        click(view(bindPhone, R.id.login_tv));
        idleUntil(bindPhone::isFinishing);
        // The server now holds a member found by this openid, with the bound phone.
        JSONObject member = server.accounts.member("openid", "wx-new-1");
        assertEquals("13900000011", member.getString("phone"));
        assertTrue(User.isLogin());
        assertEquals(member.getString("member_id"), User.getMemberId());

        // Next time WeChat alone logs in, and the login screen closes.
        User.clear();
        WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(BaseResp.ErrCode.ERR_OK, server.accounts.wechatAuthCode("wx-new-1", "小明"))).setup().get();
        idleUntil(again::isFinishing);
        assertTrue(User.isLogin());
        assertEquals(member.getString("member_id"), User.getMemberId());
        // The login screen opened at the start closes itself once WeChat logs the user in.
        assertTrue(login.isFinishing());
    }

    @Test
    public void cancelAndDenyAreShown() {
        WXEntryActivity cancel = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null)).setup().get();
        // Cancel and deny make no network call, so the toast and finish are checked at once,
        // without idleUntil.
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertTrue(cancel.isFinishing());
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_AUTH_DENIED, null)).setup();
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
        assertFalse(User.isLogin());
    }

    @Test
    public void bindPhoneFromMineTab() throws Exception {
        // Member 2 signed up with WeChat and has no phone yet.
        User.setUser(new org.json.JSONObject(server.accounts.member("member_id", "2").toJSONString()));
        User.setLogin(true);
        BindPhoneActivity bindPhone = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("type", "add")).setup().get();
        type(view(bindPhone, R.id.edit_phone), "13900000012");
        type(view(bindPhone, R.id.code_phone), "123456");
        click(view(bindPhone, R.id.login_tv));
        // With the password empty, the first submit stops at the password prompt.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(view(bindPhone, R.id.code_tv));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        type(view(bindPhone, R.id.code_phone), server.accounts.smsCode("13900000012", "primary"));
        type(view(bindPhone, R.id.edit_pass), "pass-2");
        click(view(bindPhone, R.id.login_tv));
        idleUntil(bindPhone::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // Queries the server directly with the current token, to see the stored binding rather
        // than only what the app shows.
        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", User.getMemberId());
        params.put("token", User.getToken());
        // Each callback path (body, exception, failure) sets a non-null value, so the wait at 378
        // always ends.
        AtomicReference<String> info = new AtomicReference<>();
        NetHelper.rawPost("api/member/info", params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    info.set(response.body().string());
                } catch (Exception e) {
                    info.set(e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                info.set(t.toString());
            }
        });
        idleUntil(() -> info.get() != null);
        assertEquals(1, new org.json.JSONObject(info.get()).getJSONObject("data").getInt("is_bind"));
        // Binding keeps the same member logged in; it does not switch accounts.
        assertEquals("2", User.getMemberId());
    }
}
