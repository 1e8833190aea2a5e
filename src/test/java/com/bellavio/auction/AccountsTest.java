package com.bellavio.auction;

import static com.bellavio.auction.TestServer.click;
import static com.bellavio.auction.TestServer.idleUntil;
import static com.bellavio.auction.TestServer.toast;
import static com.bellavio.auction.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bellavio.auction.bean.User;
import com.bellavio.auction.ui.ForgetPassActivity;
import com.bellavio.auction.ui.LoginActivity;
import com.bellavio.auction.ui.RegisterActivity;
import com.bellavio.auction.ui.UpdatePassActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Register, log in and reset a password through their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Set once for the class. The tests register different phone numbers (…0001, …0002, …0003) and
     * otherwise use the existing member 13800000000.
     */
    private static StandInServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = TestServer.start();
    }

    /**
     * Generic so that the assigned type at the call site, such as TextView codeTv, needs no cast.
     * A mismatched type fails with ClassCastException at that assignment.
     */
    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types the phone, taps 发送 and waits for the server's answer. */
    private static void sendCode(Activity activity, String phone) throws InterruptedException {
        // Cleared first; otherwise a toast left from an earlier step would end the wait at once.
        ShadowToast.reset();
        type(view(activity, R.id.edit_phone), phone);
        click(view(activity, R.id.code_tv));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // start. The waits use peekNextStartedActivity because it leaves the intent in place.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        sendCode(register, "13900000001");
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        TextView codeTv = view(register, R.id.code_tv);
        // After a successful send, the button's text becomes digits followed by 秒 (a countdown),
        // and the button is disabled.
        assertTrue(codeTv.getText().toString().matches("\\d+秒"));
        assertFalse(codeTv.isEnabled());
        // The code the server stored for this phone under the "register" purpose. It is read back
        // here instead of arriving by SMS.
        type(view(register, R.id.code_phone), server.accounts.smsCode("13900000001", "register"));
        type(view(register, R.id.edit_pass), "secret1");
        click(view(register, R.id.register_tv));
        // The move to login happens only after the server answers, so the test waits until a start
        // is queued and leaves it for next() to take.
        idleUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent login = next(register);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNotNull(server.accounts.member("phone", "13900000001"));

        // The login screen comes filled in; logging in keeps the member and closes it.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The password typed at registration arrives in the login intent and is already filled in.
        assertEquals("secret1", ((TextView) view(loginActivity, R.id.edit_pass)).getText().toString());
        click(view(loginActivity, R.id.login_tv));
        idleUntil(loginActivity::isFinishing);
        assertTrue(User.isLogin());
        // A successful login stores the server's member_id and token in User, and both are
        // compared with the server's own record.
        assertEquals(server.accounts.member("phone", "13900000001").getString("member_id"), User.getMemberId());
        assertEquals(server.accounts.member("phone", "13900000001").getString("token"), User.getToken());
    }

    @Test
    public void registerRefusesWhatTheScreenAndServerCheck() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each check happens on the screen before any request. The first missing field is toasted
        // in the order phone, code, password, agreement, so each toast is read right after the
        // click with no wait.
        click(view(register, R.id.register_tv));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(view(register, R.id.edit_phone), "13900000002");
        click(view(register, R.id.register_tv));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(view(register, R.id.code_phone), "000000");
        click(view(register, R.id.register_tv));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The agreement box starts ticked. This click unticks it, which is why the agreement toast
        // follows, and the click before the wrong-code step ticks it again.
        click(view(register, R.id.agree_check));
        type(view(register, R.id.edit_pass), "secret2");
        click(view(register, R.id.register_tv));
        assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());

        // A phone that is already a member gets no code, and the button comes back.
        sendCode(register, "13800000000");
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        TextView codeTv = view(register, R.id.code_tv);
        assertEquals("发送", codeTv.getText().toString());
        assertTrue(codeTv.isEnabled());
        // That answer may come after the user has left the screen.
        ActivityController<RegisterActivity> left = Robolectric.buildActivity(RegisterActivity.class).setup();
        type(view(left.get(), R.id.edit_phone), "13800000000");
        // The click and the teardown run in one block, so the server's answer reaches a destroyed
        // activity. The named toast is still expected.
        toast(() -> {
            view(left.get(), R.id.code_tv).performClick();
            left.pause().stop().destroy();
        }, "该手机号已注册");

        // A wrong code registers nobody.
        click(view(register, R.id.agree_check));
        sendCode(register, "13900000002");
        type(view(register, R.id.code_phone), "wrong");
        // Cleared after sendCode's own toast so that the wait below ends only on the register
        // answer.
        ShadowToast.reset();
        click(view(register, R.id.register_tv));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // No member exists for that phone, so the refused code created no account.
        assertNull(server.accounts.member("phone", "13900000002"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(view(login, R.id.edit_phone), "13800000000");
        click(view(login, R.id.login_tv));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(view(login, R.id.edit_pass), "not-it");
        ShadowToast.reset();
        click(view(login, R.id.login_tv));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(User.isLogin());
        assertFalse(login.isFinishing());

        click(view(login, R.id.register_tv));
        assertEquals(RegisterActivity.class.getName(), next(login).getComponent().getClassName());
        click(view(login, R.id.forget_tv));
        assertEquals(ForgetPassActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        sendCode(register, "13900000003");
        type(view(register, R.id.code_phone), server.accounts.smsCode("13900000003", "register"));
        type(view(register, R.id.edit_pass), "old-pass");
        click(view(register, R.id.register_tv));
        idleUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        // Takes the queued login start; only the registration matters for this test.
        next(register);

        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        sendCode(forget, "13900000003");
        // A code that cannot match; the server's refusal leaves the screen where it is.
        type(view(forget, R.id.code_phone), "999999x");
        ShadowToast.reset();
        click(view(forget, R.id.next_tv));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        sendCode(forget, "13900000003");
        // The forget screen's codes are kept under the "reset_password" purpose, separate from
        // registration codes.
        type(view(forget, R.id.code_phone), server.accounts.smsCode("13900000003", "reset_password"));
        click(view(forget, R.id.next_tv));
        idleUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
        Intent update = next(forget);
        // The verified phone travels to the update screen as the "phone" extra.
        assertEquals("13900000003", update.getStringExtra("phone"));

        UpdatePassActivity updatePass = Robolectric.buildActivity(UpdatePassActivity.class, update).setup().get();
        type(view(updatePass, R.id.edit_pass), "new-pass");
        type(view(updatePass, R.id.edit_pass2), "new-pasz");
        click(view(updatePass, R.id.commit_tv));
        // The two passwords are compared on the screen, so the toast is read at once.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(view(updatePass, R.id.edit_pass2), "new-pass");
        click(view(updatePass, R.id.commit_tv));
        idleUntil(() -> shadowOf(updatePass).peekNextStartedActivity() != null);
        Intent login = next(updatePass);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        type(view(loginActivity, R.id.edit_pass), "old-pass");
        ShadowToast.reset();
        click(view(loginActivity, R.id.login_tv));
        // The message here comes from the server, so the test waits on any toast and then checks
        // only that no login took place.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(User.isLogin());
        type(view(loginActivity, R.id.edit_pass), "new-pass");
        click(view(loginActivity, R.id.login_tv));
        idleUntil(User::isLogin);

        // The checked code allows one new password only.
        sendCode(forget, "13800000000");
        // The same update intent is replayed in a fresh screen. The server's 请先验证手机号 answer shows
        // that the earlier verification has been used up.
        UpdatePassActivity again = Robolectric.buildActivity(UpdatePassActivity.class, update).setup().get();
        type(view(again, R.id.edit_pass), "third");
        type(view(again, R.id.edit_pass2), "third");
        ShadowToast.reset();
        click(view(again, R.id.commit_tv));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请先验证手机号", ShadowToast.getTextOfLatestToast());
    }
}
