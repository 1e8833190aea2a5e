/*
 * Robolectric tests of a member's own auctions, sharing one server started for the class. They
 * cover cancelling and refreshing unpaid orders, paying a won auction with Alipay and WeChat,
 * buying a lost item at the difference, logistics and changing the address, managing addresses and
 * posting a shai dan. Tests change server orders directly, for example by setting process, to put
 * an order into the state a screen must react to. They then check both the screen and the server
 * record. WeChat payments go through TestServer helpers: installWeChat, prepayId and payResult
 * build WeChat's side, and server.orders.wechatPay must accept the prepay id.
 */
package com.bellavio.auction;

import static com.bellavio.auction.TestServer.click;
import static com.bellavio.auction.TestServer.text;
import static com.bellavio.auction.TestServer.toast;
import static com.bellavio.auction.TestServer.idleUntil;
import static com.bellavio.auction.TestServer.logIn;
import static com.bellavio.auction.TestServer.row;
import static com.bellavio.auction.TestServer.screen;
import static com.bellavio.auction.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bellavio.auction.ui.LogisticsActivity;
import com.bellavio.auction.ui.PayProductActivity;
import com.bellavio.auction.ui.PayProductCJGActivity;
import com.bellavio.auction.ui.find.AllShaiDanActivity;
import com.bellavio.auction.ui.mine.AddAddressActivity;
import com.bellavio.auction.ui.mine.MineAddressActivity;
import com.bellavio.auction.ui.mine.MineCompeteActivity;
import com.bellavio.auction.ui.mine.ShaiDanActivity;
import com.bellavio.auction.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/** My auctions, paying, difference purchase, logistics, addresses and posting a shai dan. */
@RunWith(RobolectricTestRunner.class)
public class MyAuctionsTest {

    /**
     * Shared by all tests here; orders are added, changed and removed across them.
     */
    private static StandInServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = TestServer.start();
    }

    /**
     * A linear search by order_id that returns null when no order has the id; the cancel check
     * relies on that null.
     */
    private static JSONObject order(String id) {
        return server.orders.orders.stream().filter(o -> o.getString("order_id").equals(id)).findFirst().orElse(null);
    }

    private static MineCompeteActivity compete(int position) {
        // "position" selects the starting tab. The tests use 3 for unpaid orders, 2 for lost
        // auctions and 1 for won ones.
        return Robolectric.buildActivity(MineCompeteActivity.class, new Intent().putExtra("position", position)).setup().get();
    }

    @Test
    public void myAuctionsOpenOnTheChosenTabAndCancelAnUnpaidOrder() throws Exception {
        // Member 2 gets an unpaid order of its own, built from order 6 under a new id with a 13.80
        // amount, so its row can be told apart from member 1's at 12.80.
        JSONObject twin = (JSONObject) order("6").clone();
        server.orders.orders.add(twin.fluentPut("order_id", "twin").fluentPut("member_id", "2").fluentPut("pay_amount", "13.80"));
        logIn("1");
        MineCompeteActivity compete = compete(3);
        idleUntil(() -> screen(compete).contains("￥12.80"));
        // The unpaid row shows the cancel button beside its status.
        assertTrue(screen(compete).contains("取消订单\n待支付"));

        // An order paid in the meantime can't be cancelled any more.
        order("6").put("process", 1);
        // With process 1 on the server the cancel is refused. Back at 0 it succeeds, the server
        // drops order 6 and the row leaves the list.
        toast(() -> click(row(compete, "￥12.80").findViewById(R.id.btn_1)), "取消订单失败");
        order("6").put("process", 0);
        toast(() -> click(row(compete, "￥12.80").findViewById(R.id.btn_1)), "取消订单成功");
        assertNull(order("6"));
        assertFalse(screen(compete).contains("￥12.80"));

        // Member 2's one unpaid order is paid elsewhere: a pull to refresh empties the list.
        logIn("2");
        MineCompeteActivity two = compete(3);
        idleUntil(() -> screen(two).contains("￥13.80"));
        // The twin order is marked paid only on the server. Dragging the list's refresh layout
        // down by 500 is the pull that reloads the list and must remove the row.
        order("twin").put("process", 1);
        TestServer.drag(TestServer.refreshLayoutOf(row(two, "￥13.80")), 0, 500);
        idleUntil(() -> !screen(two).contains("￥13.80"));
    }

    @Test
    public void payAWonAuctionWithAlipayThenWeChat() throws Exception {
        // Without an address the order can't be paid.
        logIn("2");
        PayProductActivity noAddress = Robolectric.buildActivity(PayProductActivity.class,
                new Intent().putExtra("order_id", "5")).setup().get();
        idleUntil(() -> text(noAddress, R.id.title_tv).equals("空气炸锅"));
        // Member 2 has no address, so the pay tap is refused once the title has loaded.
        toast(() -> click(noAddress.findViewById(R.id.pay_tv)), "请添加收货地址");

        logIn("1");
        PayProductActivity pay = Robolectric.buildActivity(PayProductActivity.class,
                new Intent().putExtra("order_id", "5").putExtra("position", 0)).setup().get();
        // The address and the order come in two answers.
        idleUntil(() -> text(pay, R.id.address_tv).equals("收货地址：浙江省 杭州市 西湖区文三路100号")
                && !text(pay, R.id.cjj_tv).isEmpty());
        // For order 5 the amount due must read 515.60.
        assertEquals("515.60", text(pay, R.id.cjj_tv));
        assertEquals("订单编号：BV2026120420005", text(pay, R.id.orderNum_tv));

        // Alipay can't be had here: its stand-in answers unpaid.
        click(pay.findViewById(R.id.zhifb_view));
        // Alipay answers unpaid here, so the failure toast shows and order 5 stays at process 0.
        toast(() -> click(pay.findViewById(R.id.pay_tv)), "支付失败");
        assertEquals(0, order("5").getIntValue("process"));

        // WeChat: the WeChat app takes the request, the user pays, and WeChat answers the app.
        TestServer.installWeChat();
        click(pay.findViewById(R.id.weix_view));
        click(pay.findViewById(R.id.pay_tv));
        // Both replies below use this prepay id.
        String prepayId = TestServer.prepayId();
        // A cancel reply built by payResult opens WXPayEntryActivity, which must show the toast
        // and leave the pay screen open.
        toast(() -> Robolectric.buildActivity(WXPayEntryActivity.class, TestServer.payResult(BaseResp.ErrCode.ERR_USER_CANCEL, prepayId)).setup(),
                "支付已取消");
        assertFalse(pay.isFinishing());
        // The cancelled reply leaves the prepay id usable: wechatPay still returns true for it.
        assertTrue(server.orders.wechatPay(prepayId));
        // The OK reply closes the pay screen, and order 5 must end at process 1.
        Robolectric.buildActivity(WXPayEntryActivity.class, TestServer.payResult(BaseResp.ErrCode.ERR_OK, prepayId)).setup();
        idleUntil(pay::isFinishing);
        assertEquals(1, order("5").getIntValue("process"));
    }

    @Test
    public void differencePurchaseOfALostAuction() throws Exception {
        logIn("1");
        MineCompeteActivity compete = compete(2);
        idleUntil(() -> screen(compete).contains("￥41.50"));
        View lost = row(compete, "￥41.50");
        // The lost row's tuih_tv must read "2".
        assertEquals("2", ((TextView) lost.findViewById(R.id.tuih_tv)).getText().toString());
        click(lost.findViewById(R.id.btn_2));
        // btn_2 starts the difference offer only after a delay, hence the peek. Its extras must
        // carry the amount 2994.00 and the coin count 5.
        idleUntil(() -> shadowOf(compete).peekNextStartedActivity() != null);
        Intent offer = shadowOf(compete).getNextStartedActivity();
        assertEquals("2994.00", offer.getStringExtra("pay_count"));
        assertEquals("5", offer.getStringExtra("consume_coin"));

        PayProductCJGActivity cjg = Robolectric.buildActivity(PayProductCJGActivity.class, offer).setup().get();
        idleUntil(() -> text(cjg, R.id.address_tv).contains("文三路100号"));
        click(cjg.findViewById(R.id.address_view));
        // The address picker Intent must carry this activity's class name in its "className"
        // extra.
        assertEquals(PayProductCJGActivity.class.getName(), shadowOf(cjg).getNextStartedActivity().getStringExtra("className"));
        click(cjg.findViewById(R.id.zhifb_view));
        // The order count is taken before paying. The failed Alipay attempt must still add an
        // order at that index, priced 2994.00 and unpaid.
        int before = server.orders.orders.size();
        toast(() -> click(cjg.findViewById(R.id.pay_tv)), "支付失败");
        JSONObject created = server.orders.orders.get(before);
        assertEquals("2994.00", created.getString("pay_amount"));
        assertEquals(0, created.getIntValue("process"));

        // WeChat, the chosen way, pays it, and it is listed as won.
        TestServer.installWeChat();
        click(cjg.findViewById(R.id.weix_view));
        click(cjg.findViewById(R.id.pay_tv));
        // After wechatPay accepts the prepay id, the purchase must be listed on the won tab at
        // ￥2994.00.
        assertTrue(server.orders.wechatPay(TestServer.prepayId()));
        MineCompeteActivity won = compete(1);
        idleUntil(() -> screen(won).contains("￥2994.00"));
    }

    @Test
    public void logisticsOfAPaidOrderAndChangingItsAddressBeforeShipping() throws Exception {
        logIn("1");
        // Order 3 is shipped: the status, carrier and tracking number show, and address_view is
        // disabled.
        LogisticsActivity shipped = Robolectric.buildActivity(LogisticsActivity.class, new Intent().putExtra("order_id", "3")).setup().get();
        idleUntil(() -> text(shipped, R.id.status_text).equals("已发货"));
        assertEquals("中通快递", text(shipped, R.id.company_tv));
        assertEquals("ZT2001", text(shipped, R.id.order_tv));
        assertFalse(shipped.findViewById(R.id.address_view).isEnabled());

        // Order 4 is not shipped, so its address row opens the picker.
        LogisticsActivity waiting = Robolectric.buildActivity(LogisticsActivity.class, new Intent().putExtra("order_id", "4")).setup().get();
        idleUntil(() -> text(waiting, R.id.status_text).equals("未发货"));
        assertEquals("收件地址：浙江省 杭州市 西湖区文三路100号", text(waiting, R.id.address_tv));
        click(waiting.findViewById(R.id.address_view));
        Intent pick = shadowOf(waiting).getNextStartedActivity();
        MineAddressActivity picker = Robolectric.buildActivity(MineAddressActivity.class, pick).setup().get();
        idleUntil(() -> screen(picker).contains("建国路1号"));
        click(row(picker, "建国路1号"));
        // Tapping a row in the picker finishes it with a result.
        assertTrue(picker.isFinishing());
        // Code 50 and the picker's result are fed back under the pick Intent; this must show the
        // toast and set order 4's address_id to "2" on the server.
        toast(() -> shadowOf(waiting).receiveResult(pick, 50, shadowOf(picker).getResultIntent()), "设置收货地址成功");
        assertEquals("2", order("4").getString("address_id"));
    }

    @Test
    public void addEditSetDefaultAndDeleteAddresses() throws Exception {
        logIn("3");
        MineAddressActivity list = Robolectric.buildActivity(MineAddressActivity.class).setup().get();
        // Member 3's list must show the existing address before anything is added.
        idleUntil(() -> screen(list).contains("上海市 上海市 浦东新区世纪大道8号"));

        click(list.findViewById(R.id.add));
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, addIntent).setup().get();
        // An empty form is refused.
        toast(() -> click(add.findViewById(R.id.save_tv)), "请填写收货人姓名");
        type(add.findViewById(R.id.name_edit), "王五");
        type(add.findViewById(R.id.phone_edit), "13800000003");
        type(add.findViewById(R.id.street_edit), "科技园1号");
        click(add.findViewById(R.id.area_edit));
        // The region picker is a fragment tagged "address" in the platform FragmentManager. Its
        // single list is read again on each pass, first for the province, then the city, then the
        // district.
        ListView regions = add.getFragmentManager().findFragmentByTag("address").getView().findViewById(R.id.address_list);
        for (String name : new String[]{"广东省", "深圳市", "南山区"}) {
            // Each name is found by stepping through the adapter's items; a name that is not there
            // makes the loop run past the last item.
            int position = 0;
            while (!name.equals(regions.getAdapter().getItem(position))) {
                position++;
            }
            // performItemClick with a null view fires the item listener for that position. The
            // idle afterwards lets the next level appear before the following name is searched.
            regions.performItemClick(null, position, position);
            TestServer.idleUntil(() -> true);
        }
        // The three choices are joined with spaces in area_edit.
        assertEquals("广东省 深圳市 南山区", text(add, R.id.area_edit));
        toast(() -> click(add.findViewById(R.id.save_tv)), "保存成功");
        // Code 50 with no data under the add Intent must make the list show the new address.
        shadowOf(list).receiveResult(addIntent, 50, null);
        idleUntil(() -> screen(list).contains("广东省 深圳市 南山区科技园1号"));

        // The new one becomes the default and moves to the top.
        toast(() -> click(row(list, "科技园1号").findViewById(R.id.default_tv)), "设置成功");
        // The new street must come before the old one. The earlier wait guarantees it is present,
        // so an index of -1 cannot pass this check.
        idleUntil(() -> screen(list).indexOf("科技园1号") < screen(list).indexOf("世纪大道8号"));

        click(row(list, "世纪大道8号").findViewById(R.id.edit_tv));
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, editIntent).setup().get();
        // The edit screen must open filled with the old street and region.
        idleUntil(() -> text(edit, R.id.street_edit).equals("世纪大道8号") && text(edit, R.id.area_edit).equals("上海市 上海市 浦东新区"));
        type(edit.findViewById(R.id.street_edit), "世纪大道9号");
        toast(() -> click(edit.findViewById(R.id.save_tv)), "保存成功");
        // As after adding, code 50 with no data must make the list show the change.
        shadowOf(list).receiveResult(editIntent, 50, null);
        idleUntil(() -> screen(list).contains("世纪大道9号"));

        click(row(list, "世纪大道9号").findViewById(R.id.del_tv));
        // Deleting asks in an AlertDialog, and the positive button confirms the deletion.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        toast(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(), "删除成功");
        idleUntil(() -> !screen(list).contains("世纪大道9号"));
        assertTrue(screen(list).contains("科技园1号"));
    }

    @Test
    public void postAShaiDanOfAShippedOrder() throws Exception {
        logIn("1");
        MineCompeteActivity compete = compete(1);
        idleUntil(() -> screen(compete).contains("￥520.00"));
        View shipped = row(compete, "￥520.00");
        // The won row for order 3 must show a visible btn_2.
        assertEquals(View.VISIBLE, shipped.findViewById(R.id.btn_2).getVisibility());
        click(shipped.findViewById(R.id.btn_2));
        Intent post = shadowOf(compete).getNextStartedActivity();
        assertEquals("3", post.getStringExtra("order_id"));

        ShaiDanActivity shaiDan = Robolectric.buildActivity(ShaiDanActivity.class, post).setup().get();
        // Empty text is refused.
        toast(() -> click(shaiDan.findViewById(R.id.commit_tv)), "请输入晒单内容");
        type(shaiDan.findViewById(R.id.content_et), "空气炸锅很好用，薯条很脆。");
        click(shaiDan.findViewById(R.id.add_img));
        // add_img starts a picker. The PNG written into the cache is handed back as its data, and
        // TestServer.uploaded is given the upload count taken before.
        Intent pickPhoto = shadowOf(shaiDan).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int uploads = server.orders.uploads.size();
        shadowOf(shaiDan).receiveResult(pickPhoto, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestServer.uploaded(uploads);
        click(shaiDan.findViewById(R.id.commit_tv));
        idleUntil(shaiDan::isFinishing);
        // The screen finishes with code 50, and the server must mark order 3 with is_sunburn 1.
        assertEquals(50, shadowOf(shaiDan).getResultCode());
        assertEquals(1, order("3").getIntValue("is_sunburn"));

        // The row's 晒单 button goes, and the post is among everyone's.
        shadowOf(compete).receiveResult(post, 50, shadowOf(shaiDan).getResultIntent());
        // With that result fed back and the screen read again, the row's btn_2 must be gone.
        screen(compete);
        assertEquals(View.GONE, row(compete, "￥520.00").findViewById(R.id.btn_2).getVisibility());
        // The new post must appear in AllShaiDanActivity.
        AllShaiDanActivity all = Robolectric.buildActivity(AllShaiDanActivity.class).setup().get();
        idleUntil(() -> screen(all).contains("空气炸锅很好用，薯条很脆。"));
    }
}
