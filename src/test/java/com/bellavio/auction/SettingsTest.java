/*
 * Drives the settings, about-us, register and agreement screens under Robolectric against the
 * in-process server. The first test writes a 300 KB cache file and signs a member in, then checks
 * the version label, the cache size, clearing the cache, opening about-us and logging out. Logging
 * out must reset User and return to MainActivity with CLEAR_TOP. The second test waits for the
 * server-loaded texts and checks that the register screen's link opens a different agreement than
 * one started with no extras. Each click idles the main looper, so work posted by a tap runs
 * before the checks.
 */
package com.bellavio.auction;

import static com.bellavio.auction.TestServer.click;
import static com.bellavio.auction.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bellavio.auction.bean.User;
import com.bellavio.auction.ui.AboutUsActivity;
import com.bellavio.auction.ui.AgreementActivity;
import com.bellavio.auction.ui.MainActivity;
import com.bellavio.auction.ui.RegisterActivity;
import com.bellavio.auction.ui.SetActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Settings, about us and the agreements. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        // The returned server is not kept; the call only points the app's base URL at it.
        TestServer.start();
    }

    @Test
    public void settingsShowVersionClearCacheAndLogOut() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 300 × 1024 = 307200 bytes is shown as "300.00K" (1024-byte K, two decimals), and an
            // empty cache shows as "0K" with no decimals.
            out.write(new byte[300 * 1024]);
        }
        User.setUser(new JSONObject().put("member_id", "1").put("token", "seed-token-1"));
        User.setLogin(true);
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        TextView cacheTv = set.findViewById(R.id.cache_tv);
        assertEquals("V1.0", ((TextView) set.findViewById(R.id.version_tv)).getText().toString());
        // The size label is not set by setup(), so the test waits for it.
        idleUntil(() -> cacheTv.getText().toString().equals("300.00K"));

        // Tapping qlhc_view must empty the cache, so the label drops to 0K and the file is
        // deleted.
        click(set.findViewById(R.id.qlhc_view));
        idleUntil(() -> cacheTv.getText().toString().equals("0K"));
        assertFalse(cached.exists());

        click(set.findViewById(R.id.gywm_tv));
        assertEquals(AboutUsActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        click(set.findViewById(R.id.exit_tv));
        Intent home = shadowOf(set).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masks out the CLEAR_TOP bit; any other flags on the intent are ignored.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(User.isLogin());
        // After logout the member id is an empty string, not null.
        assertEquals("", User.getMemberId());
    }

    @Test
    public void aboutUsAndAgreementsComeFromTheServer() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        TextView aboutText = about.findViewById(R.id.content_tv);
        // The text arrives from the server after setup, so the test waits until the view is
        // non-empty.
        idleUntil(() -> aboutText.length() > 0);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.action_title)).getText().toString());
        assertTrue(aboutText.getText().toString().contains("限时竞拍"));

        // RegisterActivity's link names the user agreement; without a title it is the auction one.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register.findViewById(R.id.agree_view));
        Intent userAgreement = shadowOf(register).getNextStartedActivity();
        // Passing the register screen's intent gives AgreementActivity that intent's extras, which
        // choose the user-agreement title.
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, userAgreement).setup().get();
        TextView agreementText = agreement.findViewById(R.id.content_tv);
        idleUntil(() -> agreementText.length() > 0);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.action_title)).getText().toString());

        AgreementActivity auction = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        TextView auctionText = auction.findViewById(R.id.content_tv);
        idleUntil(() -> auctionText.length() > 0);
        assertEquals("竞拍协议", ((TextView) auction.findViewById(R.id.action_title)).getText().toString());
        // The two agreement screens must load different texts, not only show different titles.
        assertNotEquals(agreementText.getText().toString(), auctionText.getText().toString());
    }
}
