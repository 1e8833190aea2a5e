/*
 * Robolectric tests of the Find and Mine tabs and the screens they open, with a server started
 * once for the class and TestServer.freshEventBus called before each test. tab picks a tab's
 * fragment view out of MainActivity, next takes the next started Intent, photo writes a small PNG
 * and wraps it as a gallery result, and galleryOption picks the gallery button from the latest
 * action sheet. A typical flow taps a view, takes the Intent it started and builds the target
 * activity from that Intent. Where the target screen returns a result, the test feeds it back with
 * receiveResult under the same Intent. Server records such as member fields, uploads, feedback and
 * lastParams are read directly to check what each action sent.
 */
package com.bellavio.auction;

import static com.bellavio.auction.TestServer.click;
import static com.bellavio.auction.TestServer.text;
import static com.bellavio.auction.TestServer.toast;
import static com.bellavio.auction.TestServer.member;
import static com.bellavio.auction.TestServer.idleUntil;
import static com.bellavio.auction.TestServer.logIn;
import static com.bellavio.auction.TestServer.pullUp;
import static com.bellavio.auction.TestServer.row;
import static com.bellavio.auction.TestServer.screen;
import static com.bellavio.auction.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bellavio.auction.bean.User;
import com.bellavio.auction.ui.AttentionListActivity;
import com.bellavio.auction.ui.FindFragment;
import com.bellavio.auction.ui.FkActivity;
import com.bellavio.auction.ui.IntegralInfoActivity;
import com.bellavio.auction.ui.LoginActivity;
import com.bellavio.auction.ui.MainActivity;
import com.bellavio.auction.ui.MineFragment;
import com.bellavio.auction.ui.SetActivity;
import com.bellavio.auction.ui.find.AllShaiDanActivity;
import com.bellavio.auction.ui.home.HelpActivity;
import com.bellavio.auction.ui.home.SignInActivity;
import com.bellavio.auction.ui.mine.BindPhoneActivity;
import com.bellavio.auction.ui.mine.BuyActivity;
import com.bellavio.auction.ui.mine.CommissionInfoActivity;
import com.bellavio.auction.ui.mine.CompeteCoinActivity;
import com.bellavio.auction.ui.mine.HelpDetailActivity;
import com.bellavio.auction.ui.mine.IncreaseCoinActivity;
import com.bellavio.auction.ui.mine.MineAddressActivity;
import com.bellavio.auction.ui.mine.MineCompeteActivity;
import com.bellavio.auction.ui.mine.MineCouponActivity;
import com.bellavio.auction.ui.mine.MineInfoActivity;
import com.bellavio.auction.ui.mine.MineMsgActivity;
import com.bellavio.auction.ui.mine.MineOrderActivity;
import com.bellavio.auction.ui.mine.MineShaiDanActivity;
import com.bellavio.auction.ui.mine.MineTeamActivity;
import com.bellavio.auction.ui.mine.MineZichanguanliActivity;
import com.bellavio.auction.ui.mine.NameAuthenticationActivity;
import com.bellavio.auction.ui.mine.NewPeopleHelpActivity;
import com.bellavio.auction.ui.mine.ServiceCenterActivity;
import com.bellavio.auction.ui.mine.ShaiDanActivity;
import com.bellavio.auction.ui.mine.ShareActivity;
import com.bellavio.auction.ui.mine.UseCouponActivity;
import com.kf5.sdk.im.ui.KF5ChatActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.StandInServer;

/** The Find and Mine tabs and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private static StandInServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = TestServer.start();
    }

    @Before
    public void bus() throws Exception {
        TestServer.freshEventBus();
    }

    /** The view of MainActivity's tab page of that class. */
    private static View tab(MainActivity main, Class<?> type) {
        // Returns the view of the first attached fragment of the given type. If none is attached,
        // the AssertionError carries the class's simple name, so the failure says which tab was
        // missing.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static Intent next(Activity activity) {
        // Each call removes one Intent from Robolectric's queue. Two calls after a single click
        // therefore give that Intent and then null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A picture the gallery hands back. */
    private static Intent photo() throws Exception {
        // The same cache file is rewritten on every call. A 40 by 30 bitmap is compressed as PNG
        // at quality 100, and try-with-resources closes the stream before the Uri is handed out.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(photo));
    }

    @Test
    public void mineTabShowsTheProfileAndEveryEntryOpensItsScreen() throws Exception {
        // Built before this test logs anyone in. login_tv must show the logged-out label and
        // order_tv must lead to LoginActivity, while center_tv opens ServiceCenterActivity without
        // a login.
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        View out = tab(guest, MineFragment.class);
        assertEquals("登录/", text(out, R.id.login_tv));
        click(out.findViewById(R.id.order_tv));
        assertEquals(LoginActivity.class.getName(), next(guest).getComponent().getClassName());
        click(out.findViewById(R.id.center_tv));
        assertEquals(ServiceCenterActivity.class.getName(), next(guest).getComponent().getClassName());

        logIn("1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View mine = tab(main, MineFragment.class);
        // Waiting for the member id shows the profile has loaded. The coin figure is compared with
        // the server's member record rather than with a fixed number.
        idleUntil(() -> text(mine, R.id.id_tv).equals("ID：1"));
        assertEquals("竞拍达人", text(mine, R.id.register_tv));
        assertEquals(String.valueOf(member("1").getIntValue("coin")), text(mine, R.id.paibi_tv));
        assertEquals("未认证", text(mine, R.id.real_tv));
        // Each row pairs a view id on the Mine tab with the activity its tap must start. Several
        // ids lead to the same screen; for example, four of them open MineCompeteActivity.
        Object[][] entries = {
                {R.id.adress_tv, MineAddressActivity.class}, {R.id.order_tv, MineOrderActivity.class},
                {R.id.team_tv, MineTeamActivity.class}, {R.id.info_tv, CommissionInfoActivity.class},
                {R.id.help_tv, NewPeopleHelpActivity.class}, {R.id.sjq_tv, MineCouponActivity.class},
                {R.id.qiandao_tv, SignInActivity.class}, {R.id.share_tv, ShareActivity.class},
                {R.id.header_img, MineInfoActivity.class}, {R.id.shaidan_tv, MineShaiDanActivity.class},
                {R.id.myjp_tv, MineCompeteActivity.class}, {R.id.msg, MineMsgActivity.class},
                {R.id.fk, FkActivity.class}, {R.id.set, SetActivity.class},
                {R.id.renzheng_tv, NameAuthenticationActivity.class}, {R.id.zcgl_tv, MineZichanguanliActivity.class},
                {R.id.zengbi_view, IncreaseCoinActivity.class}, {R.id.guanzhu_tv, AttentionListActivity.class},
                {R.id.gouquan_tv, BuyActivity.class}, {R.id.bind_tv, BindPhoneActivity.class},
                {R.id.center_tv, ServiceCenterActivity.class}, {R.id.all_view, MineCompeteActivity.class},
                {R.id.buyed_view, MineCompeteActivity.class}, {R.id.pay_view, MineCompeteActivity.class},
                {R.id.jifen_view, IntegralInfoActivity.class}, {R.id.paibi_view, CompeteCoinActivity.class}};
        for (Object[] entry : entries) {
            // The id is stored as Object in the table, so the cast to Integer unboxes it for
            // findViewById.
            click(mine.findViewById((Integer) entry[0]));
            Intent opened = next(main);
            assertEquals(((Class<?>) entry[1]).getName(), opened.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) entry[1], opened).setup().get();
            TestServer.idleUntil(() -> true);
            assertFalse(screen.isFinishing());
        }
        // buyed_view must pass position 1 to MineCompeteActivity, which selects that screen's tab.
        click(mine.findViewById(R.id.buyed_view));
        assertEquals(1, next(main).getIntExtra("position", -1));

        // Logging out comes back to MainActivity, which resets the tab.
        User.clear();
        // The same mine view is checked after the empty Intent arrives, so the logged-out label
        // and the hidden id come from the existing fragment, not from a new one.
        controller.newIntent(new Intent());
        assertEquals("登录/", text(mine, R.id.login_tv));
        assertEquals(View.GONE, mine.findViewById(R.id.id_tv).getVisibility());
    }

    @Test
    public void findTabOpensHelpShaiDanAndTheChat() throws Exception {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        View find = tab(guest, FindFragment.class);
        // For a guest, ll1 and ll3 open the same help screen, ll2 opens all shai dan posts and ll4
        // leads to a login.
        Object[][] entries = {{R.id.ll1, NewPeopleHelpActivity.class}, {R.id.ll2, AllShaiDanActivity.class},
                {R.id.ll3, NewPeopleHelpActivity.class}, {R.id.ll4, LoginActivity.class}};
        for (Object[] entry : entries) {
            click(find.findViewById((Integer) entry[0]));
            assertEquals(((Class<?>) entry[1]).getName(), next(guest).getComponent().getClassName());
        }
        logIn("1");
        // After logIn the guest activity is reused. ll4 now starts the KF5 chat, which is awaited
        // with peekNextStartedActivity so next can still take it.
        click(find.findViewById(R.id.ll4));
        idleUntil(() -> shadowOf(guest).peekNextStartedActivity() != null);
        assertEquals(KF5ChatActivity.class.getName(), next(guest).getComponent().getClassName());
    }

    @Test
    public void helpTopicsOpenTheirArticleAndTheServiceCentreOpensTheChat() throws Exception {
        NewPeopleHelpActivity help = Robolectric.buildActivity(NewPeopleHelpActivity.class).setup().get();
        // The three topics must appear in this order, one per line of the screen text.
        idleUntil(() -> screen(help).contains("如何参与竞拍\n拍中后如何付款\n竞币和赠币有什么区别"));
        assertEquals("新手帮助", text(help.getWindow().getDecorView(), R.id.action_title));
        click(row(help, "拍中后如何付款"));
        Intent article = next(help);
        // The second topic carries id "2", and its article must contain the payment text.
        assertEquals("2", article.getStringExtra("id"));
        HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, article).setup().get();
        idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.content_tv).contains("选择收货地址后支付"));

        // HelpActivity and ServiceCenterActivity must both load the same topic list.
        HelpActivity homeHelp = Robolectric.buildActivity(HelpActivity.class).setup().get();
        idleUntil(() -> screen(homeHelp).contains("如何参与竞拍"));

        ServiceCenterActivity centre = Robolectric.buildActivity(ServiceCenterActivity.class).setup().get();
        idleUntil(() -> screen(centre).contains("如何参与竞拍"));
        // Without a login chat_tv leads to LoginActivity; after logIn the same view starts the KF5
        // chat.
        click(centre.findViewById(R.id.chat_tv));
        assertEquals(LoginActivity.class.getName(), next(centre).getComponent().getClassName());
        logIn("1");
        click(centre.findViewById(R.id.chat_tv));
        idleUntil(() -> shadowOf(centre).peekNextStartedActivity() != null);
        assertEquals(KF5ChatActivity.class.getName(), next(centre).getComponent().getClassName());
    }

    @Test
    public void editTheProfileAndVerifyTheRealName() throws Exception {
        logIn("2");
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        // The name is typed first and a picture is then picked by tapping header_img. The upload
        // count is taken before the photo answers the Intent that tap started.
        type(info.findViewById(R.id.name_et), "小明同学");
        click(info.findViewById(R.id.header_img));
        int uploads = server.orders.uploads.size();
        shadowOf(info).receiveResult(next(info), Activity.RESULT_OK, photo());
        TestServer.uploaded(uploads);
        // Saving must make the server keep the new name and a thumb path under "/upload/", and the
        // local User must hold the same thumb.
        toast(() -> click(info.findViewById(R.id.save_tv)), "保存成功");
        assertEquals("小明同学", member("2").getString("name"));
        assertTrue(member("2").getString("thumb").contains("/upload/"));
        assertEquals(member("2").getString("thumb"), User.getThumb());

        // The Mine tab shows them; verification goes under review from there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = tab(main, MineFragment.class);
        // The Mine tab of a new MainActivity must show the new name and the unverified label.
        idleUntil(() -> text(mine, R.id.register_tv).equals("小明同学") && text(mine, R.id.real_tv).equals("未认证"));
        click(mine.findViewById(R.id.renzheng_tv));
        Intent verify = next(main);
        NameAuthenticationActivity auth = Robolectric.buildActivity(NameAuthenticationActivity.class, verify).setup().get();
        // An empty form is refused before anything is sent.
        toast(() -> click(auth.findViewById(R.id.commit_tv)), "请输入真实姓名");
        type(auth.findViewById(R.id.name_edit), "王小明");
        type(auth.findViewById(R.id.card_edit), "110101199001011234");
        // Both ID photos go through the same steps: tap the side, choose the gallery button in the
        // action sheet, answer the started pick with a photo, and wait on the upload count taken
        // just before.
        for (int side : new int[]{R.id.positive_view, R.id.opposite_view}) {
            click(auth.findViewById(side));
            click(galleryOption());
            int before = server.orders.uploads.size();
            shadowOf(auth).receiveResult(next(auth), Activity.RESULT_OK, photo());
            TestServer.uploaded(before);
        }
        toast(() -> click(auth.findViewById(R.id.commit_tv)), "实名认证已提交");
        // The verification screen finishes with result code 10, and the server sets is_real to 2.
        assertEquals(10, shadowOf(auth).getResultCode());
        assertEquals(2, member("2").getIntValue("is_real"));
        // Feeding code 10 back to MainActivity under the verification Intent must switch the tab's
        // label to the under-review text.
        shadowOf(main).receiveResult(verify, 10, null);
        assertEquals("审核中", text(mine, R.id.real_tv));
    }

    /** The action sheet's 相册 (its second button). */
    private static View galleryOption() {
        // The casts follow the sheet's layout: the dialog content's first child holds the buttons,
        // and index 1 is the gallery button. If a different dialog is the latest, the casts fail
        // or the wrong view is returned.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        return sheet.getChildAt(1);
    }

    @Test
    public void myTeamMessagesAndShaiDan() throws Exception {
        logIn("2");
        // For member 2 the empty-team toast appears while the screen is being set up.
        toast(() -> Robolectric.buildActivity(MineTeamActivity.class).setup(), "还没有邀请好友");
        logIn("1");
        MineTeamActivity team = Robolectric.buildActivity(MineTeamActivity.class).setup().get();
        // Member 1's team list shows a friend's name with the join time on the line below it.
        idleUntil(() -> screen(team).contains("拍客小王\n2026-11-05 11:00"));

        MineMsgActivity messages = Robolectric.buildActivity(MineMsgActivity.class).setup().get();
        idleUntil(() -> screen(messages).contains("拍中通知"));

        // An order ships; it waits for its shai dan, and once posted it leaves the list.
        server.orders.orders.stream().filter(o -> o.getString("order_id").equals("4")).findFirst().get().put("process", 2);
        // Order 4 was given process 2 in the server's records just before, which makes it appear
        // on the waiting shai dan list.
        MineShaiDanActivity shaiDan = Robolectric.buildActivity(MineShaiDanActivity.class).setup().get();
        idleUntil(() -> screen(shaiDan).contains("空气炸锅 第2期"));
        // A load-more that fails asks for the same page the next time.
        View waiting = TestServer.refreshLayoutOf(row(shaiDan, "空气炸锅 第2期"));
        // The refresh layout holding the row is pulled up once offline and once online. The retry
        // must ask for page 2, the page after the one already loaded.
        toast(() -> TestServer.offline(() -> pullUp(waiting)), "网络连接失败");
        pullUp(waiting);
        idleUntil(() -> "2".equals(server.lastParams.get("api/sunburn/sunburnlist").get("page")));
        click(row(shaiDan, "空气炸锅 第2期"));
        Intent post = next(shaiDan);
        // The row's Intent must carry order 4's id.
        assertEquals("4", post.getStringExtra("order_id"));
        ShaiDanActivity write = Robolectric.buildActivity(ShaiDanActivity.class, post).setup().get();
        type(write.findViewById(R.id.content_et), "第二台空气炸锅送给了爸妈。");
        click(write.findViewById(R.id.commit_tv));
        idleUntil(write::isFinishing);
        // Code 50 and the writing screen's result Intent are fed back under the original post
        // Intent, and the row must be gone straight away.
        shadowOf(shaiDan).receiveResult(post, 50, shadowOf(write).getResultIntent());
        assertFalse(screen(shaiDan).contains("空气炸锅 第2期"));
        ((ViewPager) shaiDan.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The pager's page 1 lists posted entries, where the new text must show.
        idleUntil(() -> screen(shaiDan).contains("第二台空气炸锅送给了爸妈。"));
    }

    @Test
    public void feedbackShareAssetsAndCoupons() throws Exception {
        logIn("1");
        FkActivity feedback = Robolectric.buildActivity(FkActivity.class).setup().get();
        type(feedback.findViewById(R.id.yijian), "希望增加更多数码拍品");
        type(feedback.findViewById(R.id.phone), "13800000000");
        // The feedback count is taken before submitting, so the new entry is read at that index;
        // with 3 entries before, it is index 3.
        int count = server.mine.feedback.size();
        click(feedback.findViewById(R.id.pay_tv));
        // The screen finishes once the feedback has been sent.
        idleUntil(feedback::isFinishing);
        assertEquals("希望增加更多数码拍品", server.mine.feedback.get(count).getString("text"));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The invite code must show on the share screen, and link_tv must copy a register link
        // that ends with that code.
        idleUntil(() -> text(share.getWindow().getDecorView(), R.id.yqm).endsWith("我的邀请码：100001"));
        click(share.findViewById(R.id.link_tv));
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("page/register?tjm=100001"));
        // Saving the QR code asks for storage, then writes the picture and tells the media scanner.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        click(share.findViewById(R.id.photo_tv));
        // The permission answer is delivered directly with request code 110. One denied result out
        // of the two is enough for the refusal toast; the 0 is PERMISSION_GRANTED.
        toast(() -> share.onRequestPermissionsResult(110, storage, new int[]{PackageManager.PERMISSION_DENIED, 0}),
                "允许此权限才能保存二维码");
        // After the grant, a second tap saves the picture. The last broadcast must be a media scan
        // of a file that is not empty.
        shadowOf(share.getApplication()).grantPermissions(storage);
        screen(share);
        toast(() -> click(share.findViewById(R.id.photo_tv)), "保存二维码成功");
        List<Intent> sent = shadowOf(share.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);

        MineZichanguanliActivity assets = Robolectric.buildActivity(MineZichanguanliActivity.class).setup().get();
        // Both the points figure and the coin figure must equal the server's member record.
        idleUntil(() -> text(assets.getWindow().getDecorView(), R.id.jifen_tv).equals(String.valueOf(member("1").getIntValue("score"))));
        assertEquals(String.valueOf(member("1").getIntValue("coin")), text(assets.getWindow().getDecorView(), R.id.paibi_tv));
        // The same retry check as on the other lists: the pull fails offline, then the next pull
        // must ask for page 2.
        toast(() -> TestServer.offline(() -> pullUp(assets.findViewById(R.id.refreshLayout))), "网络连接失败");
        pullUp(assets.findViewById(R.id.refreshLayout));
        idleUntil(() -> "2".equals(server.lastParams.get("api/freecoin/asset").get("page")));

        MineCouponActivity coupons = Robolectric.buildActivity(MineCouponActivity.class).setup().get();
        screen(coupons);
        // The first row containing "立即使用" has a use_view, which must open UseCouponActivity.
        click(row(coupons, "立即使用").findViewById(R.id.use_view));
        assertEquals(UseCouponActivity.class.getName(), next(coupons).getComponent().getClassName());
    }
}
