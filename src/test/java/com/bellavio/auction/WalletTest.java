/*
 * Robolectric tests that drive the Shopping tab and the wallet screens against one StandInServer,
 * which is started once for the class and shared by every test. Each test logs a member in with
 * TestServer, reads that member's record from the server, works the UI through the click, type and
 * toast helpers, and then checks both the screen text and the server-side record. The tests
 * re-read a member object fetched before the action, so they rely on member returning the server's
 * live record. They compare against values read at the start (coins plus 20, score minus 100), so
 * earlier tests that change a balance do not break later ones.
 */
package com.bellavio.auction;

import static com.bellavio.auction.TestServer.click;
import static com.bellavio.auction.TestServer.text;
import static com.bellavio.auction.TestServer.toast;
import static com.bellavio.auction.TestServer.member;
import static com.bellavio.auction.TestServer.idleUntil;
import static com.bellavio.auction.TestServer.logIn;
import static com.bellavio.auction.TestServer.row;
import static com.bellavio.auction.TestServer.screen;
import static com.bellavio.auction.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.ui.IntegralInfoActivity;
import com.bellavio.auction.ui.MainActivity;
import com.bellavio.auction.ui.PaySuccActivity;
import com.bellavio.auction.ui.PayVoucherActivity;
import com.bellavio.auction.ui.ShoppingFragment;
import com.bellavio.auction.ui.mine.BuyActivity;
import com.bellavio.auction.ui.mine.CDKeyActivity;
import com.bellavio.auction.ui.mine.CommissionInfoActivity;
import com.bellavio.auction.ui.mine.CompeteCoinActivity;
import com.bellavio.auction.ui.mine.IncreaseCoinActivity;
import com.bellavio.auction.ui.shop.ShopNew2Fragment;
import com.bellavio.auction.widget.UseDialog;
import com.bellavio.auction.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.StandInServer;

/** The Shopping tab and the wallet: top-up, points exchange, vouchers, CD keys and the logs. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Set once in server() and shared by every test in the class; the top-up test reads its order
     * list directly.
     */
    private static StandInServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = TestServer.start();
    }

    /**
     * Opens the main screen on tab index 3 and blocks until the first top-up package, 55 coins for
     * 50.00, is rendered. Tests that click package rows need this wait, because the list arrives
     * from the server after setup.
     */
    private static MainActivity shopping() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setCurrentItem(3);
        idleUntil(() -> screen(main).contains("55竞币\n￥50.00"));
        return main;
    }

    @Test
    public void topUpShowsBalancesAndPackagesButAlipayLeavesItUnpaid() throws Exception {
        logIn("1");
        JSONObject member = member("1");
        int coins = member.getIntValue("coin");
        MainActivity main = shopping();
        assertEquals(coins + "\n竞币", text(main, R.id.pb_tv));
        assertEquals(member.getIntValue("free_coin") + "\n赠币", text(main, R.id.zb_tv));
        assertTrue(screen(main).contains("支付宝支付"));

        click(row(main, "55竞币"));
        assertTrue(screen(main).contains("获得竞币\n55竞币"));
        // The order count is taken before paying, so the new order is the one at this index once
        // the pay call appends it.
        int orders = server.orders.orders.size();
        toast(() -> click(main.findViewById(R.id.login_tv)), "支付失败");
        // The Alipay PayTask in this build always answers resultStatus 4000, so the balance must
        // stay where it was.
        assertEquals(coins, member.getIntValue("coin"));
        JSONObject order = server.orders.orders.get(orders);
        assertEquals("50.00", order.getString("pay_amount"));
        // A process value of 0 is the unpaid state the test name refers to.
        assertEquals(0, order.getIntValue("process"));
    }

    /** The view of the Shopping tab's page of that class. */
    private static View page(MainActivity main, Class<?> type) {
        // Looks only at the child fragments of top-level fragments that are added, and takes the
        // first one of the given class. It returns null when no such page exists yet.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.isAdded() ? tab.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                if (type.isInstance(page)) {
                    return page.getView();
                }
            }
        }
        return null;
    }

    @Test
    public void exchangePointsForCoinsThenSeeThemInThePointsDetail() throws Exception {
        logIn("1");
        JSONObject member = member("1");
        int coins = member.getIntValue("coin");
        int score = member.getIntValue("score");
        MainActivity main = shopping();
        // Finds the Shopping tab's fragment, then moves its inner pager to page 1, the
        // points-exchange page; the wait that follows ends once the member's score is shown there.
        View tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShoppingFragment)
                .findFirst().get().getView();
        ((ViewPager) tab.findViewById(R.id.viewpager)).setCurrentItem(1);
        idleUntil(() -> screen(main).contains(score + "\n可用积分"));
        View exchange = page(main, ShopNew2Fragment.class);

        // The first option is chosen to start with; the dearer one is beyond the points.
        click(row(exchange, "1000积分"));
        toast(() -> click(exchange.findViewById(R.id.login_tv)), "积分不足");
        // The cheaper option trades 100 points for 10 coins. With a starting score S and coins C,
        // the server should then hold S-100 and C+10.
        click(row(exchange, "100积分"));
        click(exchange.findViewById(R.id.login_tv));
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PaySuccActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(score - 100, member.getIntValue("score"));
        assertEquals(coins + 10, member.getIntValue("coin"));

        // Copies the server's new score into the app-side User before the detail screen is built,
        // because that screen is expected to show this value at 126.
        User.setScore(member.getIntValue("score"));
        IntegralInfoActivity detail = Robolectric.buildActivity(IntegralInfoActivity.class).setup().get();
        idleUntil(() -> screen(detail).contains("活动赠送"));
        assertTrue(screen(detail).contains(String.valueOf(score - 100)));
        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(1);
        idleUntil(() -> screen(detail).contains("积分兑换：10竞币"));
        assertTrue(screen(detail).contains("-100"));
    }

    @Test
    public void buyBidVouchersAndPayWithWeChat() throws Exception {
        logIn("3");
        JSONObject member = member("3");
        int coins = member.getIntValue("coin");
        // Member 1 is member 3's inviter, as the commission check at the end expects.
        int inviterFree = member("1").getIntValue("free_coin");
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        idleUntil(() -> screen(buy).contains("￥10.00"));
        // With no voucher ticked, the add button only shows a prompt.
        toast(() -> click(buy.findViewById(R.id.add_tv)), "请选择一种竞买券");

        // The row shows how the voucher is used; then one is ticked and its quantity raised.
        click(row(buy, "￥10.00"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof UseDialog);
        ShadowDialog.getLatestDialog().dismiss();
        click(row(buy, "￥10.00").findViewById(R.id.check_img));
        click(buy.findViewById(R.id.add_tv));
        // Ticking sets the quantity to 1 and add raises it to 2, so the total is 2 × 10.00 =
        // 20.00.
        assertEquals("2", text(buy, R.id.num_tv));
        assertEquals("20.00", text(buy, R.id.heji_tv));
        // Buying another straight from its row keeps the ticked one and its quantity for checkout.
        click(row(buy, "￥50.00").findViewById(R.id.buy_tv));
        idleUntil(() -> shadowOf(buy).peekNextStartedActivity() != null);
        // Discards the activity started by the direct buy, so the next peek sees only the one that
        // checkout starts.
        shadowOf(buy).getNextStartedActivity();
        click(buy.findViewById(R.id.jiesuan_tv));
        idleUntil(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent order = shadowOf(buy).getNextStartedActivity();
        assertEquals(PayVoucherActivity.class.getName(), order.getComponent().getClassName());

        PayVoucherActivity pay = Robolectric.buildActivity(PayVoucherActivity.class, order).setup().get();
        // Waiting for 20.00, and not 50.00, shows that checkout carried the ticked 10-voucher at
        // quantity 2 rather than the one bought from its row.
        idleUntil(() -> text(pay, R.id.sfkuan_tv).equals("￥20.00"));
        assertEquals("10元竞买券", text(pay, R.id.title_tv));
        click(pay.findViewById(R.id.zhifb_view));
        toast(() -> click(pay.findViewById(R.id.pay_tv)), "支付失败");

        // From here on WeChat counts as installed, so choosing WeChat takes the WeChat pay path
        // instead of failing like Alipay.
        TestServer.installWeChat();
        click(pay.findViewById(R.id.weix_view));
        click(pay.findViewById(R.id.pay_tv));
        String prepayId = TestServer.prepayId();
        // Marks the order paid on the server under the prepay id the app requested. The next line
        // then plays WeChat returning ERR_OK to WXPayEntryActivity.
        assertTrue(server.orders.wechatPay(prepayId));
        Robolectric.buildActivity(WXPayEntryActivity.class, TestServer.payResult(BaseResp.ErrCode.ERR_OK, prepayId)).setup();
        idleUntil(pay::isFinishing);
        // The two 10 vouchers add 20 coins.
        assertEquals(coins + 20, member.getIntValue("coin"));
        // The inviter's commission: a tenth of the coins, as free coins.
        assertEquals(inviterFree + 2, member("1").getIntValue("free_coin"));
    }

    @Test
    public void aCdKeyCountsOnce() throws Exception {
        logIn("3");
        int coins = member("3").getIntValue("coin");
        CDKeyActivity key = Robolectric.buildActivity(CDKeyActivity.class).setup().get();
        type(key.findViewById(R.id.editText), "NOSUCHKEY");
        // An unknown key is refused before the valid one is tried.
        toast(() -> click(key.findViewById(R.id.textView4)), "兑换码不存在");
        type(key.findViewById(R.id.editText), "WELCOME88");
        toast(() -> click(key.findViewById(R.id.textView4)), "兑换成功，获得8竞币");
        // A successful redemption closes the screen, so a fresh activity is built to try the key a
        // second time.
        assertTrue(key.isFinishing());
        assertEquals(coins + 8, member("3").getIntValue("coin"));
        CDKeyActivity again = Robolectric.buildActivity(CDKeyActivity.class).setup().get();
        type(again.findViewById(R.id.editText), "WELCOME88");
        toast(() -> click(again.findViewById(R.id.textView4)), "兑换码已被使用");
        // The reused key is refused and the balance stays at the value after the first redemption,
        // plus 8.
        assertEquals(coins + 8, member("3").getIntValue("coin"));
    }

    @Test
    public void coinAndFreeCoinLogsAndCommissions() throws Exception {
        logIn("1");
        CompeteCoinActivity coinLog = Robolectric.buildActivity(CompeteCoinActivity.class).setup().get();
        // Waits for the server's recharge entry, which shows how the coin log formats a row: type,
        // time, then signed amount.
        idleUntil(() -> screen(coinLog).contains("充值\n2026-11-01 10:00:00\n+100"));
        assertEquals("竞币明细", text(coinLog, R.id.action_title));

        IncreaseCoinActivity freeLog = Robolectric.buildActivity(IncreaseCoinActivity.class).setup().get();
        idleUntil(() -> screen(freeLog).contains("注册赠送\n2026-11-01 10:00:00\n+20"));
        assertEquals("赠币明细", text(freeLog, R.id.action_title));
        assertTrue(screen(freeLog).contains("佣金：拍客小王充值"));
        // The +100 recharge belongs only to the coin log; the free-coin log must not list it.
        assertTrue(!screen(freeLog).contains("+100"));

        CommissionInfoActivity commission = Robolectric.buildActivity(CommissionInfoActivity.class).setup().get();
        idleUntil(() -> screen(commission).contains("佣金：拍客小王充值\n2026-11-05 12:00:00\n+5"));
        // The commission screen lists only commission entries, so the registration bonus seen in
        // the free-coin log is absent.
        assertTrue(!screen(commission).contains("注册赠送"));
    }
}
