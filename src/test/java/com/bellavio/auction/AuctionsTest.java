package com.bellavio.auction;

import static com.bellavio.auction.TestServer.click;
import static com.bellavio.auction.TestServer.text;
import static com.bellavio.auction.TestServer.member;
import static com.bellavio.auction.TestServer.connected;
import static com.bellavio.auction.TestServer.idleUntil;
import static com.bellavio.auction.TestServer.logIn;
import static com.bellavio.auction.TestServer.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bellavio.auction.ui.AttentionListActivity;
import com.bellavio.auction.ui.ClassRightAdapter;
import com.bellavio.auction.ui.DetailActivity;
import com.bellavio.auction.ui.LoginActivity;
import com.bellavio.auction.ui.MainActivity;
import com.bellavio.auction.ui.OfferListActivity;
import com.bellavio.auction.ui.PaySuccActivity;
import com.bellavio.auction.ui.ProductDetailActivity;
import com.bellavio.auction.ui.find.AllShaiDanActivity;
import com.bellavio.auction.ui.home.Instructions;
import com.bellavio.auction.ui.mine.MineOrderActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

/** The Class tab, the auction detail, bidding and period results over the push channel. */
@RunWith(RobolectricTestRunner.class)
public class AuctionsTest {

    private static StandInServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = TestServer.start();
    }

    @Before
    public void bus() throws Exception {
        // Renewed before each test so that events from one test's screens do not reach the next
        // test.
        TestServer.freshEventBus();
    }

    private static DetailActivity detail(Intent intent) throws InterruptedException {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The title is filled only once the detail request has answered, so callers can read every
        // field right away.
        idleUntil(() -> !text(detail, R.id.title_tv).isEmpty());
        return detail;
    }

    private static DetailActivity detail(String id) throws InterruptedException {
        // The detail screen takes the auction id from the "id" extra.
        return detail(new Intent().putExtra("id", id));
    }

    @Test
    public void classTabFiltersByCategoryFollowsPushesAndOpensDetailAfterLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setCurrentItem(1);
        RecyclerView left = main.findViewById(R.id.left_recycle);
        RecyclerView right = main.findViewById(R.id.right_recycle);
        // The seeded baseline: five goods under the first category and four categories on the
        // left.
        idleUntil(() -> right.getAdapter().getItemCount() == 5);
        assertEquals(4, left.getAdapter().getItemCount());
        // A pull-down while the next page is on its way: that page's late answer is not taken
        // for the new first page, and paging goes on after it.
        Map<String, Map<String, String>> asked = server.lastParams;
        View refresh = TestServer.refreshLayoutOf(right);
        ClassRightAdapter rows = (ClassRightAdapter) right.getAdapter();
        // Kept so that the refreshed first page can be told apart by identity.
        Object before = rows.getBean(0);
        TestServer.pullUp(refresh);
        // Polls up to 100 times at 20 ms (about 2 s) until page 2 has been requested, so the
        // pull-down starts while that page is still in flight.
        for (int i = 0; i < 100 && !"2".equals(asked.get("api/auctionlist/goodslist").get("page")); i++) {
            Thread.sleep(20);
        }
        // A 500 px downward drag starts a refresh on top of the pending page 2.
        TestServer.drag(refresh, 0, 500);
        // The refreshed first page has replaced the rows.
        idleUntil(() -> rows.getItemCount() == 5 && rows.getBean(0) != before);
        // The next pull-up must again ask for page 2, which shows that paging restarted from the
        // refreshed first page.
        TestServer.pullUp(refresh);
        idleUntil(() -> "2".equals(asked.get("api/auctionlist/goodslist").get("page")));
        assertTrue(screen(main).contains("全部\n数码\n家电\n美妆"));

        screen(main);
        // Position 1 on the left is 数码, and the right list narrows to its two goods.
        click(left.findViewHolderForAdapterPosition(1).itemView);
        idleUntil(() -> right.getAdapter().getItemCount() == 2);
        screen(main);
        String shown = TestServer.texts(right);
        assertTrue(shown.contains("智能手机") && shown.contains("蓝牙耳机") && !shown.contains("空气炸锅"));

        // Another member's bid reaches the row through the push channel.
        connected();
        // state("1") holds the price at index 0 and the leading member at index 1. The wait needs
        // the row to show the pushed price and member 1 to lead.
        new TestServer.Bidder().bid("1", "1");
        idleUntil(() -> screen(main) != null && TestServer.texts(right).contains("￥" + server.auctions.state("1")[0])
                && "1".equals(server.auctions.state("1")[1]));

        click(right.findViewHolderForAdapterPosition(0).itemView);
        // A guest tapping a row is sent to login instead of the detail.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        logIn("1");
        click(right.findViewHolderForAdapterPosition(0).itemView);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("id"));
    }

    /**
     * Native graphics are needed so that TestServer.colour can read the decoded pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailShowsThePeriodAndOpensItsPages() throws Exception {
        logIn("1");
        DetailActivity detail = detail("1");
        String[] state = server.auctions.state("1");
        assertEquals("智能手机", text(detail, R.id.title_tv));
        assertEquals("￥" + state[0], text(detail, R.id.price_tv));
        assertEquals("距离结束仅剩", text(detail, R.id.end_toast));
        assertEquals("竞拍出价\n（1）", text(detail, R.id.chujia_tv));
        assertEquals("￥5.00", text(detail, R.id.bdj_tv));
        assertEquals("关注", text(detail, R.id.guanzhu_tv));
        // The goods picture: the seed's orange placeholder, as Glide decodes it (RGB 565).
        ViewPager pictures = (ViewPager) ((ViewGroup) detail.findViewById(R.id.banner)).getChildAt(0);
        int shown = TestServer.colour(detail, pictures.getChildAt(0));
        // Each channel is allowed a tolerance of 8 to absorb RGB 565 rounding.
        assertEquals(0xFB, Color.red(shown), 8);
        assertEquals(0x8C, Color.green(shown), 8);
        assertEquals(0x00, Color.blue(shown), 8);

        // The tabs: this auction's shai dan, its past deals, and the rules.
        idleUntil(() -> screen(detail).contains("手机收到了，包装完好，很划算！"));
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // Page 1 of the detail's tabs is the past-deals list.
        pager.setCurrentItem(1);
        idleUntil(() -> screen(detail).contains("成交人：拍客小王"));
        assertTrue(screen(detail).contains("成交人：竞拍达人"));

        click(detail.findViewById(R.id.detail_tv));
        Intent product = shadowOf(detail).getNextStartedActivity();
        assertTrue(text(Robolectric.buildActivity(ProductDetailActivity.class, product).setup().get(), R.id.content_tv)
                .contains("智能手机，全新正品"));
        click(detail.findViewById(R.id.history));
        Instructions instructions = Robolectric.buildActivity(Instructions.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        idleUntil(() -> text(instructions, R.id.content_tv).contains("每次出价消耗1竞币"));

        // The bid records of the running period.
        new TestServer.Bidder().bid("3", "1");
        idleUntil(() -> "3".equals(server.auctions.state("1")[1]));
        click(detail.findViewById(R.id.check_order));
        Intent offers = shadowOf(detail).getNextStartedActivity();
        // The offer list is keyed by the period at index 2 of the auction state.
        assertEquals(state[2], offers.getStringExtra("period"));
        OfferListActivity offerList = Robolectric.buildActivity(OfferListActivity.class, offers).setup().get();
        idleUntil(() -> screen(offerList).contains("拍客小王\n上海"));

        // A past deal opens that period: its final price, and the way to the running one.
        screen(detail);
        // Fragment 1 is the past-deals page, and its row at position 1 opens an ended period.
        RecyclerView pastList = (RecyclerView) ((View) detail.getSupportFragmentManager().getFragments().get(1).getView())
                .findViewById(R.id.recycler);
        click(pastList.findViewHolderForAdapterPosition(1).itemView);
        DetailActivity past = detail(shadowOf(detail).getNextStartedActivity());
        // An ended period shows its final price and offers the next period instead of a bid.
        assertEquals("￥36.20", text(past, R.id.price_tv));
        assertEquals("进入下一期", text(past, R.id.chujia_tv));
    }

    @Test
    public void reserveBidsAnswerAnOutbidThenTheLastBidderWins() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn("1");
        DetailActivity detail = detail("2");
        connected();
        // Baseline coins for member 1, used to check what the bid cost.
        int coins = server.accounts.member("member_id", "1").getIntValue("coin");
        click(detail.findViewById(R.id.add));
        click(detail.findViewById(R.id.add));
        // Two taps on add raise the reserve count to 3.
        assertEquals("3", text(detail, R.id.num));
        click(detail.findViewById(R.id.chujia_tv));
        idleUntil(() -> text(detail, R.id.price_tv).equals("￥0.10"));
        assertEquals("1", text(detail, R.id.cjnum_tv));
        // After the first bid the price is ￥0.10, one bid is counted, and member 1 has two fewer
        // coins.
        assertEquals(coins - 2, server.accounts.member("member_id", "1").getIntValue("coin"));

        // Outbid by another member: a reserve bid of the first answers at once.
        TestServer.Bidder other = new TestServer.Bidder();
        // Member 3 bids on auction 2. A reserve bid of member 1 answers at once, so the price goes
        // from 0.10 to 0.20 and then to 0.30, and member 1 leads with 2 bids counted.
        other.bid("3", "2");
        idleUntil(() -> text(detail, R.id.price_tv).equals("￥0.30"));
        assertEquals("2", text(detail, R.id.cjnum_tv));
        // phone_tv1 names the current leader and phone_tv2 the member before.
        assertEquals("竞拍达人", text(detail, R.id.phone_tv1));
        assertEquals("拍客小王", text(detail, R.id.phone_tv2));
        assertEquals("1", server.auctions.state("2")[1]);

        // The countdown runs out: the leader wins, the other gets half the coins back as free coins.
        int free = server.accounts.member("member_id", "3").getIntValue("free_coin");
        // Ends auction 2's countdown on the server, which settles the result and pushes it to the
        // app.
        server.auctions.runOut("2");
        // The win overlay names the item.
        idleUntil(() -> text(detail, R.id.productn_tv).equals("蓝牙耳机"));
        assertTrue(detail.findViewById(R.id.productn_tv).isShown());
        assertEquals("进入下一期", text(detail, R.id.chujia_tv));
        // The win is also announced through MainActivity's notifityMsg, which is why a main screen
        // is built first.
        assertEquals("恭喜竞拍达人拍中蓝牙耳机", main.notifityMsg);
        assertEquals(free + 1, server.accounts.member("member_id", "3").getIntValue("free_coin"));
        // The newest order belongs to the winner at the final price.
        JSONObject order = server.orders.orders.get(server.orders.orders.size() - 1);
        assertEquals("1", order.getString("member_id"));
        assertEquals("0.30", order.getString("pay_amount"));
        // The other bidder's socket also received a frame carrying code 3.
        assertTrue(other.received.stream().anyMatch(frame -> frame.contains("\"code\":3")));

        click(detail.findViewById(R.id.chujia_tv));
        DetailActivity next = detail(shadowOf(detail).getNextStartedActivity());
        // The next period has not opened yet.
        assertEquals("即将开始", text(next, R.id.chujia_tv));
        // No bids before the next period opens.
        other.bid("3", "2");
        idleUntil(() -> other.received.stream().anyMatch(frame -> frame.contains("不在竞拍时间内")));
    }

    @Test
    public void noBidAtTheSafePricePassesInAndGivesTheCoinsBack() throws Exception {
        logIn("1");
        DetailActivity detail = detail("3");
        connected();
        JSONObject member = server.accounts.member("member_id", "1");
        int coins = member.getIntValue("coin");
        int score = member.getIntValue("score");
        click(detail.findViewById(R.id.chujia_tv));
        // Member 1's single bid on auction 3 costs one coin.
        idleUntil(() -> "1".equals(server.auctions.state("3")[1]));
        assertEquals(coins - 1, member.getIntValue("coin"));

        server.auctions.runOut("3");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // No bid reached the safe price, so the auction passes in: the coin comes back and score
        // rises by one.
        assertEquals(coins, member.getIntValue("coin"));
        assertEquals(score + 1, member.getIntValue("score"));
        assertEquals("进入下一期", text(detail, R.id.chujia_tv));
        // The dialog's next button opens the same auction id again and closes this screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.next_tv));
        assertEquals("3", shadowOf(detail).getNextStartedActivity().getStringExtra("id"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aBidWithoutEnoughCoinsIsRefused() throws Exception {
        // Member 2 is the one whose bid is refused for want of coins.
        logIn("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setCurrentItem(1);
        RecyclerView list = main.findViewById(R.id.right_recycle);
        idleUntil(() -> screen(main) != null && TestServer.texts(list).contains("智能手机"));
        DetailActivity detail = detail("1");
        connected();
        String price = server.auctions.state("1")[0];
        ShadowToast.reset();
        click(detail.findViewById(R.id.chujia_tv));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The server's answer is shown as it comes.
        assertEquals("-8", ShadowToast.getTextOfLatestToast());
        // The server price is unchanged after the refusal.
        assertEquals(price, server.auctions.state("1")[0]);
        // The refusal, sent to this app alone, leaves the listed price as it was.
        screen(main);
        assertTrue(TestServer.texts(list).contains("智能手机\n￥" + price));
    }

    @Test
    public void followFromTheDetailThenDeleteTheTickedOnes() throws Exception {
        logIn("1");
        // With nothing followed yet, 删除 asks for a choice.
        AttentionListActivity none = Robolectric.buildActivity(AttentionListActivity.class).setup().get();
        // The empty view shows once the empty follow list has loaded.
        idleUntil(() -> none.findViewById(R.id.toast_view).getVisibility() == View.VISIBLE);
        // action_more switches to edit mode, which reveals the delete button.
        click(none.findViewById(R.id.action_more));
        click(none.findViewById(R.id.del_tv));
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        DetailActivity detail = detail("4");
        assertEquals("即将开始", text(detail, R.id.chujia_tv));
        ShadowToast.reset();
        click(detail.findViewById(R.id.guanzhu_ll));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", text(detail, R.id.guanzhu_tv));
        ShadowToast.reset();
        click(detail.findViewById(R.id.guanzhu_ll));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // A second follow on the same auction is answered with 已关注 instead of a new follow.
        assertEquals("已关注", ShadowToast.getTextOfLatestToast());

        AttentionListActivity list = Robolectric.buildActivity(AttentionListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        idleUntil(() -> screen(list).contains("扫地机器人\n￥0.00\n即将开始"));
        // Delete tapped before any row is ticked is refused with the same toast.
        click(list.findViewById(R.id.del_tv));
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        click(list.findViewById(R.id.action_more));
        assertEquals(View.VISIBLE, list.findViewById(R.id.del_tv).getVisibility());
        click(recycler.findViewHolderForAdapterPosition(0).itemView);
        click(list.findViewById(R.id.del_tv));
        // Deleting the only follow brings the empty view back.
        idleUntil(() -> list.findViewById(R.id.toast_view).getVisibility() == View.VISIBLE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A fresh detail for auction 4 shows it as no longer followed.
        assertEquals("关注", text(detail("4"), R.id.guanzhu_tv));
    }

    @Test
    public void allShaiDanListsEveryonesPostsNewestFirst() throws Exception {
        AllShaiDanActivity all = Robolectric.buildActivity(AllShaiDanActivity.class).setup().get();
        idleUntil(() -> screen(all).contains("手机收到了，包装完好，很划算！"));
        String shown = screen(all);
        // The newer post must appear above the older one.
        assertTrue(shown.indexOf("第二次拍中，物流很快。") < shown.indexOf("手机收到了"));
        assertTrue(shown.contains("拍客小王\n2026-12-04 09:30\n智能手机"));
    }

    @Test
    public void myOrdersByStateAndThePaymentDoneButtons() throws Exception {
        logIn("1");
        MineOrderActivity orders = Robolectric.buildActivity(MineOrderActivity.class).setup().get();
        idleUntil(() -> screen(orders).contains("智能手机 第1期\n￥36.20 ×1"));
        assertTrue(screen(orders).contains("已发货"));
        // 待发货 lists only the paid, unshipped order.
        ((ViewPager) orders.findViewById(R.id.view_pager)).setCurrentItem(2);
        Fragment paid = orders.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments() != null && "1".equals(f.getArguments().getString("process"))).findFirst().get();
        idleUntil(() -> ((RecyclerView) paid.getView().findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
        assertTrue(screen(orders).contains("空气炸锅 第2期\n￥508.30 ×1\n2026-11-27 20:00\n待发货"));

        PaySuccActivity done = Robolectric.buildActivity(PaySuccActivity.class).setup().get();
        // fhsy_tv leads back to MainActivity and ckdd_tv to the order list.
        click(done.findViewById(R.id.fhsy_tv));
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        click(done.findViewById(R.id.ckdd_tv));
        assertEquals(MineOrderActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }
}
