package com.bellavio.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellavio.auction.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static StandInServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = TestServer.start();
    }

    @Test
    public void mainShowsBottomBarAndSwitchesTabs() throws Exception {
        // Removed first, so the wait below sees the paycenter request made by this launch and not
        // one left by an earlier test.
        server.lastParams.remove("api/securities/paycenter");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // A guest stays on Home: the Shopping tab's load, built with the others, sends nobody to login.
        long settled = System.currentTimeMillis() + 1000;
        TestServer.idleUntil(() -> server.lastParams.containsKey("api/securities/paycenter")
                && System.currentTimeMillis() > settled);
        assertNull(shadowOf(main).getNextStartedActivity());
        RadioGroup tabs = main.findViewById(R.id.main_tabs);
        ViewPager pager = main.findViewById(R.id.main_pager);
        assertTrue(tabs.isShown());
        // The main screen hides the shared action bar.
        assertEquals(View.GONE, main.findViewById(R.id.action_bar).getVisibility());
        String[] labels = {"首页", "竞拍", "发现", "购物", "我的"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
        }

        // Tab index 4 maps to pager page 4, because tab order follows page order.
        tabs.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        main.setCurrentItem(1);
        assertTrue(((RadioButton) tabs.getChildAt(1)).isChecked());

        // Coming back to the launcher (logout, "返回首页") shows the home tab.
        controller.newIntent(new Intent(main, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
    }
}
