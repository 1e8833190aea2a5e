/*
 * Robolectric tests that drive MainActivity's Home tab and the screens it opens, checking what
 * each screen shows, which Intent a tap starts and what the server recorded. Each test logs a
 * member in with TestServer.logIn, builds an activity, waits with idleUntil until server data
 * reaches the views, then taps and asserts. A single server is started for the whole class and
 * shared by every test, so scores, orders and auction states carry over from one test to the next.
 * Checks on those values are therefore made against values read inside the same test, such as a
 * score taken before signing in.
 */
package com.bellavio.auction;

import static com.bellavio.auction.TestServer.click;
import static com.bellavio.auction.TestServer.text;
import static com.bellavio.auction.TestServer.toast;
import static com.bellavio.auction.TestServer.member;
import static com.bellavio.auction.TestServer.connected;
import static com.bellavio.auction.TestServer.idleUntil;
import static com.bellavio.auction.TestServer.logIn;
import static com.bellavio.auction.TestServer.pullUp;
import static com.bellavio.auction.TestServer.row;
import static com.bellavio.auction.TestServer.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellavio.auction.ui.DetailActivity;
import com.bellavio.auction.ui.HomeFragment;
import com.bellavio.auction.ui.IntegralShopPayActivity;
import com.bellavio.auction.ui.MainActivity;
import com.bellavio.auction.ui.MyWebViewActivity;
import com.bellavio.auction.ui.PaySuccActivity;
import com.bellavio.auction.ui.home.IntegralShopActivity;
import com.bellavio.auction.ui.home.NewsDetailActivity;
import com.bellavio.auction.ui.home.NewsListActivity;
import com.bellavio.auction.ui.home.SignInActivity;
import com.bellavio.auction.ui.mine.BuyActivity;
import com.bellavio.auction.ui.mine.MineOrderActivity;
import com.bellavio.auction.ui.shop.TurntableActivity;
import com.bellavio.auction.widget.WinningDialog;
import com.kf5.sdk.im.ui.KF5ChatActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

/** The Home tab and what it opens: web page, sign-in, lucky wheel, messages and the points shop. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static StandInServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = TestServer.start();
    }

    @Before
    public void bus() throws Exception {
        TestServer.freshEventBus();
    }

    /**
     * Native graphics mode is set for this test alone because it is the only one here that calls
     * TestServer.colour on the drawn banner pictures.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeTabShowsTitleBannerNoticesAndLiveListings() throws Exception {
        // Whoever does not lead the running auction bids on it.
        String bidder = "3".equals(server.auctions.state("1")[1]) ? "1" : "3";
        // The leader is the second entry of the auction's state. If member 3 leads, member 1 bids;
        // if anyone else leads, member 3 bids. The bid made later therefore always changes the
        // leader to the bidder, which the wait after that bid depends on.
        logIn(bidder);
        // The controller is kept so that newIntent can later be delivered to this same
        // MainActivity rather than to a new one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Looks for a HomeFragment among the attached fragments; get() throws
        // NoSuchElementException if there is none, so the test fails before any wait.
        TextView title = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment)
                .findFirst().get().getView().findViewById(R.id.action_title);
        // The title and then a listing must both appear, which shows the home data has arrived
        // from the server.
        idleUntil(() -> title.getText().toString().equals("贝拉竞拍"));
        idleUntil(() -> screen(main).contains("蓝牙耳机"));

        // The banner: an auction, the voucher shop, and a web page of the server's.
        ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // The banner's first child is its ViewPager. The test waits until the adapter is set and
        // two page views exist, because the two clicks below use children 0 and 1.
        idleUntil(() -> pages.getAdapter() != null && pages.getChildCount() == 2);
        // The colours of the three banner pictures go into a set. Three distinct pictures give a
        // size of 3; two pages drawn alike would leave it at 2 and fail the check.
        Set<Integer> pictures = new HashSet<>();
        pictures.add(TestServer.colour(main, pages.getChildAt(0)));
        pictures.add(TestServer.colour(main, pages.getChildAt(1)));
        click(pages.getChildAt(0));
        // getNextStartedActivity takes the Intent off Robolectric's queue, so each later call sees
        // only what the following click started.
        Intent auction = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), auction.getComponent().getClassName());
        assertEquals("1", auction.getStringExtra("id"));
        click(pages.getChildAt(1));
        assertEquals(BuyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Jumps to the third page without animation. The last child is then read as that page's
        // view, since only two page views existed before the jump.
        pages.setCurrentItem(2, false);
        TestServer.idleUntil(() -> true);
        pictures.add(TestServer.colour(main, pages.getChildAt(pages.getChildCount() - 1)));
        assertEquals(3, pictures.size());
        click(pages.getChildAt(pages.getChildCount() - 1));
        Intent web = shadowOf(main).getNextStartedActivity();
        // The expected URL is built from the server's own listening port, so the third banner must
        // point at the local server's notice page.
        assertEquals("http://127.0.0.1:" + server.getListeningPort() + "/page/notice", web.getStringExtra("url"));
        MyWebViewActivity page = Robolectric.buildActivity(MyWebViewActivity.class, web).setup().get();
        // MyWebViewActivity is built from the started Intent, and its WebView must load exactly
        // the "url" extra.
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // A bid moves the listed price; my bids show under 我的竞买 after the tab reloads.
        connected();
        // The chosen member bids on auction 1. The wait needs both the server to record that
        // member as leader and the screen to show state index 0 after a ￥ sign.
        new TestServer.Bidder().bid(bidder, "1");
        idleUntil(() -> bidder.equals(server.auctions.state("1")[1]) && screen(main).contains("￥" + server.auctions.state("1")[0]));
        // Delivers an empty Intent to the kept MainActivity, then moves the inner pager to index
        // 2. The wait below needs a listing from that page.
        controller.newIntent(new Intent());
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        idleUntil(() -> screen(main).contains("智能手机"));

        // A result becomes a notice; tapping the notice bar opens the auction list.
        new TestServer.Bidder().bid("3", "5");
        // Member 3 must lead auction 5 before runOut ends it, so the auction closes with a winner
        // and a notice can follow.
        idleUntil(() -> "3".equals(server.auctions.state("5")[1]));
        server.auctions.runOut("5");
        idleUntil(() -> screen(main).contains("恭喜拍客小王拍中精华面霜"));
        click(main.findViewById(R.id.notify_view));
        // Tapping the notice bar must move the main pager to index 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
    }

    @Test
    public void signInOnceADay() throws Exception {
        logIn("1");
        // The score is read from the server before signing, so the checks hold whatever the member
        // starts with. For example, a starting 100 must become 105 after the first tap and stay
        // 105 after the second.
        int score = member("1").getIntValue("score");
        SignInActivity sign = Robolectric.buildActivity(SignInActivity.class).setup().get();
        idleUntil(() -> text(sign, R.id.score_tv).equals("我的积分：" + score));
        toast(() -> click(sign.findViewById(R.id.sign_tv)), "签到成功，获得5积分");
        assertEquals(score + 5, member("1").getIntValue("score"));
        idleUntil(() -> text(sign, R.id.sign_tv).equals("今日已签到"));
        assertTrue(text(sign, R.id.reward_tv).startsWith("今日签到：5积分"));
        // A second tap on the same day only shows a toast; the unchanged server score proves no
        // second reward was added.
        toast(() -> click(sign.findViewById(R.id.sign_tv)), "今天已经签到过了");
        assertEquals(score + 5, member("1").getIntValue("score"));
    }

    @Test
    public void luckyWheelDrawsForPointsAndAPrizeBecomesAnOrder() throws Exception {
        logIn("2");
        TurntableActivity poor = Robolectric.buildActivity(TurntableActivity.class).setup().get();
        idleUntil(() -> text(poor, R.id.cost_tv).equals("每次抽奖消耗10积分"));
        // Member 2 cannot afford a draw: the cost line must read 10 points, and tapping draw gives
        // the "积分不足" toast.
        toast(() -> click(poor.findViewById(R.id.draw_tv)), "积分不足");

        logIn("1");
        TurntableActivity wheel = Robolectric.buildActivity(TurntableActivity.class).setup().get();
        // Waiting for the prize list also shows that member 1's wheel has loaded.
        idleUntil(() -> text(wheel, R.id.prizes_tv).equals("谢谢惠顾\n蓝牙音箱"));
        Set<String> seen = new HashSet<>();
        Intent myOrders = null;
        // The order count and score are taken before the loop so the checks after it can be exact:
        // each draw costs 10 points, and each speaker prize adds one order.
        int orders = server.orders.orders.size();
        int score = member("1").getIntValue("score");
        int draws = 0;
        int prizes = 0;
        // Draws until both outcomes have been seen, at most 30 times. If 30 draws never show both,
        // the assertTrue after the loop fails.
        while (seen.size() < 2 && draws < 30) {
            // The dialog open before this draw is remembered. Without it, getLatestDialog would
            // still return the previous draw's WinningDialog and the wait would pass at once.
            Dialog before = ShadowDialog.getLatestDialog();
            click(wheel.findViewById(R.id.draw_tv));
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof WinningDialog && ShadowDialog.getLatestDialog() != before);
            Dialog result = ShadowDialog.getLatestDialog();
            String shown = ((TextView) result.findViewById(R.id.text_tv)).getText().toString();
            seen.add(shown);
            draws++;
            prizes += shown.equals("蓝牙音箱") ? 1 : 0;
            // The draw that completes the set is answered with tv_go, which must start
            // MineOrderActivity. Every earlier result is closed with imageView so that the next
            // draw can be tapped.
            if (seen.size() == 2) {
                click(result.findViewById(R.id.tv_go));
                myOrders = shadowOf(wheel).getNextStartedActivity();
                assertEquals(MineOrderActivity.class.getName(), myOrders.getComponent().getClassName());
            } else {
                click(result.findViewById(R.id.imageView));
            }
        }
        // "谢谢惠顾" offers another draw; the prize is an order to ship.
        assertTrue(seen.contains("再抽一次") && seen.contains("蓝牙音箱"));
        // Every draw is charged whatever it won; for example, three draws from 200 points must
        // leave 170.
        assertEquals(score - 10 * draws, member("1").getIntValue("score"));
        assertEquals(orders + prizes, server.orders.orders.size());
        // The first order added after the count was taken must be the speaker. At least one
        // exists, because the loop only ends this way after seeing that prize.
        assertEquals("蓝牙音箱", server.orders.orders.get(orders).getString("title"));
        // Listed with the points its draw took.
        MineOrderActivity listed = Robolectric.buildActivity(MineOrderActivity.class, myOrders).setup().get();
        idleUntil(() -> screen(listed).contains("蓝牙音箱"));
        // The listed row shows the draw's cost as its price.
        assertEquals("10积分 ×1", text(row(listed, "蓝牙音箱"), R.id.price_tv));
    }

    @Test
    public void messagesOfEachKindOpenTheirDetail() throws Exception {
        logIn("2");
        NewsListActivity empty = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        // Member 2 has no messages, so the empty-state view must become visible.
        idleUntil(() -> empty.findViewById(R.id.toast_view).getVisibility() == View.VISIBLE);

        logIn("1");
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        idleUntil(() -> screen(news).contains("恭喜您以￥520.00拍中空气炸锅第1期，请尽快付款。"));
        // The tap starts NewsDetailActivity, which is built here from that Intent so its title and
        // time can be checked.
        click(row(news, "恭喜您以￥520.00拍中空气炸锅第1期"));
        Intent detail = shadowOf(news).getNextStartedActivity();
        NewsDetailActivity opened = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        assertEquals("拍中通知", text(opened, R.id.title_tv));
        assertEquals("2026-11-20 20:00", text(opened, R.id.time_tv));

        // The end of one tab: the next tab starts at its own first page, then loads more.
        pullUp(news.findViewById(R.id.refreshLayout));
        // Pulling up on the first tab keeps loading until "没有更多了" appears.
        idleUntil(() -> screen(news).contains("没有更多了"));
        // ll2 switches to the next tab; the first tab's unpaid-notice text must not remain on
        // screen.
        click(news.findViewById(R.id.ll2));
        idleUntil(() -> screen(news).contains("恭喜拍客小王以￥41.50拍中智能手机第2期"));
        assertFalse(screen(news).contains("请尽快付款"));
        // A load-more that fails asks for the same page the next time.
        toast(() -> TestServer.offline(() -> pullUp(news.findViewById(R.id.refreshLayout))), "网络连接失败");
        // Only page 1 had loaded when the offline pull failed, so both the failed request and this
        // retry ask for page 2. lastParams keeps the parameters of the latest call for each API
        // path.
        pullUp(news.findViewById(R.id.refreshLayout));
        idleUntil(() -> "2".equals(server.lastParams.get("api/member/sale_news").get("page")));
        // ll4 opens a further tab. ll3 starts the KF5 chat, which is awaited with
        // peekNextStartedActivity so the Intent stays queued for the assert to take.
        click(news.findViewById(R.id.ll4));
        idleUntil(() -> screen(news).contains("系统维护通知"));
        click(news.findViewById(R.id.ll3));
        idleUntil(() -> shadowOf(news).peekNextStartedActivity() != null);
        assertEquals(KF5ChatActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pointsShopOrderPaidWithPoints() throws Exception {
        logIn("1");
        IntegralShopActivity shop = Robolectric.buildActivity(IntegralShopActivity.class).setup().get();
        idleUntil(() -> screen(shop).contains("保温杯\n30积分"));

        // Not enough points for the power bank.
        click(row(shop, "充电宝"));
        // The pay screen is started only after a delay, so the test waits with
        // peekNextStartedActivity, which leaves the Intent queued, and then takes it.
        idleUntil(() -> shadowOf(shop).peekNextStartedActivity() != null);
        IntegralShopPayActivity dear = pay(shadowOf(shop).getNextStartedActivity());
        toast(() -> click(dear.findViewById(R.id.pay_tv)), "积分不足");

        // The score is taken after the refused attempt, so the final check counts only the cup's
        // 30 points: a score of 100 must become 70.
        int score = member("1").getIntValue("score");
        click(row(shop, "保温杯"));
        idleUntil(() -> shadowOf(shop).peekNextStartedActivity() != null);
        Intent order = shadowOf(shop).getNextStartedActivity();
        IntegralShopPayActivity cup = pay(order);
        assertTrue(screen(cup).contains("实付积分\n30积分"));
        click(cup.findViewById(R.id.pay_tv));
        idleUntil(() -> shadowOf(cup).peekNextStartedActivity() != null);
        Intent done = shadowOf(cup).getNextStartedActivity();
        assertEquals(PaySuccActivity.class.getName(), done.getComponent().getClassName());
        // The shop Intent's "orderId" extra must reach PaySuccActivity as "order_id".
        assertEquals(order.getStringExtra("orderId"), done.getStringExtra("order_id"));
        assertEquals(score - 30, member("1").getIntValue("score"));
    }

    /** Opens the points order's pay screen, which starts at the member's default address. */
    private static IntegralShopPayActivity pay(Intent order) throws Exception {
        // The pay screen counts as ready once pay_tv is visible. The address check confirms the
        // member's default address was filled in before the caller taps pay.
        IntegralShopPayActivity pay = Robolectric.buildActivity(IntegralShopPayActivity.class, order).setup().get();
        idleUntil(() -> pay.findViewById(R.id.pay_tv).getVisibility() == View.VISIBLE);
        assertTrue(screen(pay).contains("文三路100号"));
        return pay;
    }
}
