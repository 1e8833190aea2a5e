/*
 * Shows one auction item's live bidding screen. It loads the item detail and the latest bids over
 * HTTP, runs on-screen countdowns with Handler runnables, and reacts to bid results that arrive as
 * JSONObject events. initData reads the intent extras and calls goodDetail. A successful response
 * reaches setDetail, which starts getLog, builds the banner and tab pages, and calls setStartTime
 * unless the screen shows a past transaction. setStartTime runs min until the start time; then
 * setExpire seeds per_countdown and runs sec until it passes zero, with mill ticking beside
 * either. The fields beans, per_countdown, isEnd and leftClickNum are shared by the HTTP
 * callbacks, the runnables and onEventMainThread.
 */
package com.bellavio.auction.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.home.Instructions;
import com.bellavio.auction.ui.mine.MineOrderActivity;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.CircleImageView;
import com.bellavio.auction.widget.CustomTabLayout;
import com.bellavio.auction.widget.FragAdapter;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.widget.PassInDialog;
import com.kf5.sdk.im.ui.KF5ChatActivity;
import com.kf5.sdk.system.init.UserInfoAPI;
import com.kf5.sdk.system.internet.HttpRequestCallBack;
import com.kf5.sdk.system.utils.SPUtils;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Two paths reopen this same activity with only the id extra to move to the next period: the
 * result dialog and the bid button.
 */
public class DetailActivity extends IBaseActivity {
    @BindView(R.id.banner)
    ConvenientBanner banner;
    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.second_tv)
    TextView secondTv;
    @BindView(R.id.minute_tv)
    TextView minuteTv;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.fbl_tv)
    TextView fblTv;
    @BindView(R.id.dcxh_tv)
    TextView dcxhTv;
    @BindView(R.id.qpj_tv)
    TextView qpjTv;
    @BindView(R.id.jjfd_tv)
    TextView jjfdTv;
    @BindView(R.id.scj_tv)
    TextView scjTv;
    @BindView(R.id.bdj_tv)
    TextView bdjTv;
    @BindView(R.id.djs_tv)
    TextView djsTv;
    @BindView(R.id.customTabLayout)
    CustomTabLayout customTabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.header_img1)
    CircleImageView headerImg1;
    @BindView(R.id.header_img2)
    CircleImageView headerImg2;
    @BindView(R.id.header_img3)
    CircleImageView headerImg3;
    @BindView(R.id.phone_tv1)
    TextView phoneTv1;
    @BindView(R.id.address_tv1)
    TextView addressTv1;
    @BindView(R.id.time_tv1)
    TextView timeTv1;
    @BindView(R.id.phone_tv2)
    TextView phoneTv2;
    @BindView(R.id.address_tv2)
    TextView addressTv2;
    @BindView(R.id.time_tv2)
    TextView timeTv2;
    @BindView(R.id.phone_tv3)
    TextView phoneTv3;
    @BindView(R.id.address_tv3)
    TextView addressTv3;
    @BindView(R.id.time_tv3)
    TextView timeTv3;
    @BindView(R.id.lingx_view)
    View lingxView;
    @BindView(R.id.end_toast)
    TextView endToast;
    @BindView(R.id.shengm_tv)
    TextView shengmTv;
    @BindView(R.id.chujia_tv)
    Button chujiaTv;
    @BindView(R.id.productn_tv)
    TextView productNTv;
    @BindView(R.id.toast_view)
    View toastView;
    @BindView(R.id.cjnum_tv)
    TextView cjnumTv;
    @BindView(R.id.price_tv1)
    TextView priceTv1;
    @BindView(R.id.price_tv2)
    TextView priceTv2;
    @BindView(R.id.price_tv3)
    TextView priceTv3;
    @BindView(R.id.mill_tv)
    TextView millTv;
    @BindView(R.id.num)
    TextView num;
    @BindView(R.id.guanzhu_tv)
    TextView guanzhuTv;
    @BindView(R.id.guanzhu_iv)
    ImageView guanzhuIv;
    @BindView(R.id.read_img)
    ImageView readImg;
    /**
     * Set from the event's num when the user's own bid is accepted; while it is above zero,
     * another member's accepted bid disables the bid button.
     */
    int leftClickNum = 0;
    /**
     * Every Retrofit call this screen starts is added here so onDestroy can cancel it; nothing
     * removes entries, so it holds one per request made.
     */
    private List<Call> calls;
    /**
     * Image URLs from the detail's thumbs array, filled just before setBanner reads them.
     */
    private List<String> localImages;
    private String auction_id;
    /**
     * Starts as the intent extra, which may be null; setDetail replaces it with the response's
     * period before getLog and OfferListActivity use it.
     */
    private String period;
    /**
     * Start time from the detail, compared with currentTime in setStartTime; their gap is counted
     * down by one per 1000 ms tick, so these values are treated as seconds.
     */
    private long active_time;
    /**
     * per_countdown holds the seconds left in the current round as shown by sec; setExpire and
     * each accepted bid event set it.
     */
    private long currentTime, per_countdown;
    /**
     * End time; expire minus currentTime gives the round length when the start time has already
     * passed.
     */
    private long expire;
    /**
     * Seconds shown by min during the pre-start wait, or the start value setExpire hands to
     * per_countdown.
     */
    private long difference;
    /**
     * Used instead of expire once the pre-start wait reaches zero.
     */
    private long first_countdown;
    /**
     * From the isActive extra; when true the bid button is styled as ended in initData and in the
     * past-transaction branch of setDetail.
     */
    private boolean isActive;
    /**
     * Two-digit fraction shown in millTv; mill cycles it from 99 down to 0 every 10 ms,
     * independent of the seconds.
     */
    private int milliSecond = 99;
    /**
     * Each chain is stopped by passing the same Runnable instance (min, sec or mill) to
     * removeCallbacks.
     */
    private Handler handler = new Handler();
    /**
     * Set when sec runs past zero; an accepted bid that arrives afterwards calls setEnd instead of
     * restarting sec.
     */
    private boolean isEnd = false;
    /**
     * setDetail sets its time zone to GMT so that seconds times 1000 format as plain minutes and
     * seconds, e.g. 125 becomes "02:05".
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
    /**
     * Up to three recent bid entries, newest first, drawn by setMember.
     */
    private List<JSONObject> beans;
    /**
     * Created on the first showDialog; while non-null, later calls show nothing.
     */
    private PassInDialog dialog;
    /**
     * Holds the detail's current_price, not its start_price; startNext shows it again.
     */
    private String start_price;
    /**
     * Product description handed to ProductDetailActivity.
     */
    private String content;
    /**
     * From the pastTransaction extra; when true no countdown starts and onEventMainThread ignores
     * every event.
     */
    private boolean pastTransaction;
    /**
     * Fee text shown in dcxhTv and inside the bid button label.
     */
    private String brokerage;
    /**
     * Banner page holder: each instance owns the ImageView made in createView, and UpdateUI loads
     * the page's URL into that same view with Glide.
     */
    public class LocalImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            Glide.with(mContext).load(data).into(imageView);
        }
    }
    /**
     * Pre-start countdown: shows difference as minutes and seconds, subtracts one and reposts
     * itself every second. At zero it calls setExpire(true) instead. With difference 2 it shows 2,
     * then 1, then switches to the round countdown.
     */
    private Runnable min = new Runnable() {

        @Override
        public void run() {
            // The equality test needs difference to start positive; setStartTime only posts this
            // runnable when active_time is after currentTime.
            if (difference==0){
                setExpire(true);
            }else {
                // Whole minutes and the seconds left over: 125 gives "02:05", and 3725 gives
                // "62:05".
                minuteTv.setText(Utils.getDouble(String.valueOf(difference / 60)));
                secondTv.setText(Utils.getDouble(String.valueOf(difference % 60)));
                difference = difference - 1;
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Round countdown: shows per_countdown, then decrements it. When the value shown was 0, the
     * decrement drops it below zero, so the chain stops and setEnd runs. Starting from 1, it shows
     * 1, then 0, then ends.
     */
    private Runnable sec = new Runnable() {
        @Override
        public void run() {
            // Above one minute the formatter splits the count into mm and ss; at 60 or below the
            // minute field is forced to "00" and only the seconds are shown.
            if (per_countdown > 60) {
                String minute = formatter.format(per_countdown * 1000);
                String[] times = minute.split(":");
                minuteTv.setText(times[0]);
                secondTv.setText(times[1]);
            } else {
                minuteTv.setText("00");
                secondTv.setText(Utils.getDouble(String.valueOf(per_countdown)));
            }
            per_countdown = per_countdown - 1;
            // Not reposting ends the chain; isEnd tells later bid events that the round already
            // ran out.
            if (0 > per_countdown) {
                isEnd = true;
                setEnd();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Cosmetic fraction ticker that reposts every 10 ms until removed, wrapping from 0 back to 99.
     */
    private Runnable mill = new Runnable() {
        @Override
        public void run() {
            millTv.setText(Utils.getDouble(String.valueOf(milliSecond)));
            milliSecond = milliSecond - 1;
            if (milliSecond < 0) {
                milliSecond = 99;
            }
            handler.postDelayed(this, 10);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
    }

    /**
     * Reads the id, isActive, period and pastTransaction extras and starts goodDetail. The
     * EventBus registration here pairs with the unregister in onDestroy, so bid events arrive only
     * between the two.
     */
    @Override
    public void initData() {
        setTitle("竞买详情");
        calls = new ArrayList<>(2);
        EventBus.getDefault().register(this);
        readImg.setSelected(true);
        auction_id = getIntent().getStringExtra("id");
        isActive = getIntent().getBooleanExtra("isActive", false);
        period = getIntent().getStringExtra("period");
        pastTransaction = getIntent().getBooleanExtra("pastTransaction", false);
        beans = new ArrayList<>(3);
        if (isActive) {
            chujiaTv.setBackgroundResource(R.drawable.no_cy_bg);
            chujiaTv.setText("活动已结束");
        }
        setSend();
        goodDetail();
        // The three titles follow the order of the fragments that setDetail adds to the ViewPager.
        customTabLayout.setTitle("晒单分享", "往期成交", "竞买规则");
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

            }
        });
    }
    /**
     * Builds the JSON bid message from the type, member id, token, auction id and the quantity
     * shown in num; on JSONException it returns an empty string.
     */
    private String  setSend() {
        String sendStr = "";
        JSONObject obj = new JSONObject();
        try {
            obj.put("type","jingpai");
            obj.put("member_id", User.getMemberId());
            obj.put("token",User.getToken());
            obj.put("auction_id",auction_id);
            obj.put("num",num.getText().toString());
            sendStr = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendStr;
    }
    //倒计时结束 未出价
    private void showDialog() {
        if (dialog == null) {
            dialog = new PassInDialog(mContext);
            dialog.setCallBack(() -> {
                dialog.dismiss();
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("id", auction_id);
                startActivity(intent);
                finish();
            });
            dialog.show();
        }
    }

    //一小期结束后
    private void startNext() {
        handler.removeCallbacks(sec);
        handler.removeCallbacks(min);
        handler.removeCallbacks(mill);
        priceTv.setText("￥" + start_price);
        secondTv.setText("00");
        millTv.setText("00");
        minuteTv.setText("00");
        isEnd = false;
        if (beans != null)
            beans.clear();
        endToast.setVisibility(View.VISIBLE);
        endToast.setText("即将开始");
        chujiaTv.setText("即将开始");
        setStartTime();
    }

    /**
     * Sends auction_id, member_id and, when non-empty, period. A code 1 reply goes to setDetail;
     * any other code shows the server's msg. A null body, a parse error or an exception thrown
     * from setDetail hides the ViewPager and shows the generic failure toast.
     */
    private void goodDetail() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("auction_id", auction_id);
        map.put("member_id", User.getMemberId());
        if (Utils.noEmpty(period))
            map.put("period", period);
        Call<ResponseBody> call = NetHelper.rawGet("api/auctionList/goodsDetails", map);
        calls.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    // Falls back to the error body so that a server error reply carrying JSON is
                    // still parsed.
                    ResponseBody body = response.body() == null ? response.errorBody() : response.body();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            setDetail(jsonObject.optJSONObject("data"));
                        } else
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                    } else {
                        viewpager.setVisibility(View.GONE);
                        CustomToast.showToast(mContext, "获取详情失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    viewpager.setVisibility(View.GONE);
                    CustomToast.showToast(mContext, "获取详情失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                viewpager.setVisibility(View.GONE);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取详情失败");
                }
            }
        });
    }

    //设置详情
    private void setDetail(JSONObject detail) throws Exception {
        viewpager.setVisibility(View.VISIBLE);
        String marketPrice = detail.optString("cost_price");
        String title = detail.optString("title");
        String rules = detail.optString("rules");
        String is_coll = detail.optString("is_coll");
        // Only "0" counts as not followed; any other value, including the empty string optString
        // gives for a missing field, shows the followed state.
        if ("0".equals(is_coll)) {
            guanzhuTv.setText("关注");
            guanzhuIv.setImageResource(R.drawable.guanzhu);
        } else {
            guanzhuTv.setText("已关注");
            guanzhuIv.setImageResource(R.drawable.guanzhu2);
        }
        JSONArray array = detail.optJSONArray("thumbs");
        period = detail.optString("period");
        getLog();
        content = detail.optString("content");
        scjTv.setText(marketPrice);
        titleTv.setText(title);
        // With an empty or missing thumbs array the banner is never set up.
        if (array != null && array.length() > 0) {
            localImages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                localImages.add(array.optString(i));
            }
            setBanner();
        }
        brokerage = detail.optString("brokerage");
        shengmTv.setText("声明："+detail.optString("statement"));
        qpjTv.setText("￥" + detail.optString("start_price"));
        jjfdTv.setText("￥" + detail.optString("per_price"));
        dcxhTv.setText("" + brokerage);
        // The current price is kept for startNext, which shows it again.
        start_price = detail.optString("current_price");
        priceTv.setText("￥" + start_price);
        djsTv.setText(detail.optString("per_countdown") + "秒");
        fblTv.setText(detail.optString("returns_rate"));
        bdjTv.setText("￥" + detail.optString("safe_price"));
        active_time = detail.optLong("active_time");
        currentTime = detail.optLong("now_time");
        expire = detail.optLong("expire");
        per_countdown = detail.optLong("per_countdown");
        first_countdown = detail.optLong("first_countdown");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        cjnumTv.setText(String.valueOf(detail.optLong("num"))+"次");
        // A past transaction starts no timers. The button shows ended when isActive is set;
        // otherwise it is enabled with the next-period label that onClick checks for.
        if (!pastTransaction) {
            setStartTime();
        } else {
            endToast.setVisibility(View.GONE);
            if (isActive) {
                chujiaTv.setBackgroundResource(R.drawable.no_cy_bg);
                chujiaTv.setText("活动已结束");
            } else {
                chujiaTv.setEnabled(true);
                chujiaTv.setText("进入下一期");
            }
        }

        List<Fragment> list = new ArrayList<>();
        list.add(DetailShaiDanedFragment.newInstance(auction_id));
        list.add(PastTransactionFragment.newInstance(auction_id));
        list.add(RuleFragment.newInstance(rules));
        viewpager.setAdapter(new FragAdapter(getSupportFragmentManager(), list));
        customTabLayout.setViewPager(viewpager);
    }

    /**
     * Posts auction_id and period to the price log. It appends at most three entries to beans,
     * since the loop breaks after index 2, and then calls setMember. Entries are added to whatever
     * beans already holds. An empty data array or a non-1 code leaves the rows untouched.
     */
    private void getLog() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("auction_id", auction_id);
        map.put("period", period);
        Call<ResponseBody> call = NetHelper.rawPost("api/auction/pricelog", map);
        calls.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body() == null ? response.errorBody() : response.body();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            JSONArray array = jsonObject.optJSONArray("data");
                            if (array != null && array.length() > 0) {
                                if (beans == null)
                                    beans = new ArrayList<>(3);
                                for (int i = 0; i < array.length(); i++) {
                                    beans.add(array.optJSONObject(i));
                                    if (i == 2)
                                        break;
                                }
                                setMember();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                // Only a connection failure is reported to the user; other failures just close the
                // loading dialog.
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    /**
     * Asks the server to follow this auction. Code 1 switches to the followed label and icon, and
     * the server's msg is toasted whatever the code. getString throws when msg is missing, which
     * lands in the catch and skips the toast.
     */
    private void collect_add() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("auction_id", auction_id);
        map.put("member_id", User.getMemberId());
        Call<ResponseBody> call = NetHelper.rawPost("api/member/collect_add", map);
        calls.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body() == null ? response.errorBody() : response.body();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            guanzhuTv.setText("已关注");
                            guanzhuIv.setImageResource(R.drawable.guanzhu2);
                        }
                        CustomToast.showToast(mContext, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    /**
     * Before active_time, difference takes the gap and min and mill start; active_time 1000 and
     * now_time 940 give a 60-second wait. Otherwise the round countdown starts at once through
     * setExpire(false).
     */
    private void setStartTime() {
        if (active_time > currentTime) {
            difference = active_time - currentTime;
            millTv.setText("99");
            handler.postDelayed(mill, 0);
            handler.postDelayed(min, 0);
            endToast.setVisibility(View.VISIBLE);
            endToast.setText("即将开始");
            chujiaTv.setText("即将开始");
        } else {
            endToast.setVisibility(View.VISIBLE);
            endToast.setText("距离结束仅剩");
            setExpire(false);
        }
    }

    /**
     * b is true when min reaches the start moment, so first_countdown is used; false takes expire
     * minus currentTime. A result of zero or less shows the period as ended without starting sec.
     * Otherwise per_countdown gets the value and mill and sec start. Expire 1300 with now_time
     * 1000 gives 300, which sec shows as "05:00".
     */
    private void setExpire(boolean b) {
        if (b) {
            difference = first_countdown;
        } else {
            difference = expire - currentTime;
        }
        endToast.setText("距离结束仅剩");
        if (difference<=0){
            endToast.setVisibility(View.GONE);
            chujiaTv.setText("本期活动已结束");
        }else {
            endToast.setVisibility(View.VISIBLE);
            chujiaTv.setBackgroundResource(R.drawable.ripple_bg);
            chujiaTv.setText("竞拍出价\n（"+brokerage+"）");
            millTv.setText("99");
            per_countdown = difference;
            // The pre-start wait already runs mill; one chain of it is kept.
            handler.removeCallbacks(mill);
            handler.postDelayed(mill, 0);
            handler.postDelayed(sec, 0);
        }

    }

    /**
     * Draws up to three rows from beans in list order: avatar, name, city, time and price. Rows
     * past the list size keep their earlier content. The time is click_time when the entry has
     * that key, else create_time.
     */
    private void setMember() {
        if (beans != null) {
            lingxView.setVisibility(View.VISIBLE);
            int size = beans.size();
            JSONObject bean;
            if (size > 0) {
                bean = beans.get(0);
                Glide.with(mContext).load(Utils.getImgUrl(bean.optString("thumb"))).error(R.drawable.normal_header).into(headerImg1);
                phoneTv1.setText(bean.optString("name"));
                addressTv1.setText(bean.optString("city"));
                if (bean.has("click_time"))
                    timeTv1.setText(bean.optString("click_time"));
                else
                    timeTv1.setText(bean.optString("create_time"));
                priceTv1.setText(bean.optString("price"));
            }
            if (size > 1) {
                bean = beans.get(1);
                Glide.with(mContext).load(Utils.getImgUrl(bean.optString("thumb"))).error(R.drawable.normal_header).into(headerImg2);
                phoneTv2.setText(bean.optString("name"));
                addressTv2.setText(bean.optString("city"));
                if (bean.has("click_time"))
                    timeTv2.setText(bean.optString("click_time"));
                else
                    timeTv2.setText(bean.optString("create_time"));
                priceTv2.setText(bean.optString("price"));
            }
            if (size > 2) {
                bean = beans.get(2);
                Glide.with(mContext).load(Utils.getImgUrl(bean.optString("thumb"))).error(R.drawable.normal_header).into(headerImg3);
                phoneTv3.setText(bean.optString("name"));
                addressTv3.setText(bean.optString("city"));
                if (bean.has("click_time"))
                    timeTv3.setText(bean.optString("click_time"));
                else
                    timeTv3.setText(bean.optString("create_time"));
                priceTv3.setText(bean.optString("price"));
            }
            // Removes only index 3, so callers keep beans at no more than four entries before
            // calling this.
            if (size > 3) {
                beans.remove(3);
            }
        }
    }

    /**
     * Uses LocalImageHolderView as the page factory and shows a centred indicator with normal and
     * focused drawables; page clicks do nothing.
     */
    private void setBanner() {
        banner.setPages(
                () -> new LocalImageHolderView(),
                localImages)
                .setPageIndicator(new int[]{R.drawable.page_indicator, R.drawable.page_indicator_focused})
                        .setOnItemClickListener(position -> {

                        })
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    /**
     * num is parsed before the switch on every click, so num must always hold an integer. add
     * raises it by one; jian lowers it but never below 1, so 3 becomes 2 and 1 stays 1.
     */
    @OnClick({R.id.add,R.id.agreemen_tv,R.id.check_order, R.id.chujia_tv,R.id.ljck_tv, R.id.close_img, R.id.detail_tv, R.id.guanzhu_ll,R.id.history, R.id.jian, R.id.kefu_tv, R.id.read_img, R.id.toast_view})

    public void onClick(View view) {
        String strNum= num.getText().toString();
        int number = Integer.parseInt(strNum);
        switch (view.getId()) {
            case R.id.add:
                number +=1;
                num.setText(number+"");
                break;
            case R.id.jian:
                if (number>1)
                    number -=1;
                else {
                    number =1;
                }
                num.setText(number+"");
                break;
            case R.id.detail_tv:
                Intent pd = new Intent(mContext, ProductDetailActivity.class);
                pd.putExtra("content", content);
                startActivity(pd);
                break;
            case R.id.guanzhu_ll:
                collect_add();
                break;
            case R.id.read_img:
                readImg.setSelected(!readImg.isSelected());
                break;
            case R.id.check_order:
                Intent i = new Intent(mContext, OfferListActivity.class);
                i.putExtra("auction_id", auction_id);
                i.putExtra("period", period);
                startActivity(i);
                break;
            case R.id.history:
                Intent historyIntent = new Intent(this,Instructions.class);
                historyIntent.putExtra("id",auction_id);
                startActivity(historyIntent);
                break;
            case R.id.chujia_tv:
                // The bid button doubles as the next-period action. When its text is the
                // next-period label, it reopens this activity with only the id extra and closes
                // this one. Otherwise it greys the button and sends the message built by setSend.
                if ("进入下一期".equals(chujiaTv.getText().toString())) {
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("id", auction_id);
                    startActivity(intent);
                    finish();
                } else {
                    chujiaTv.setBackgroundResource(R.drawable.gray_bg);
                    send(setSend());
                }
                break;
            case R.id.ljck_tv:
                startActivity(new Intent(mContext, MineOrderActivity.class));
                break;
            // Both the close icon and the overlay itself hide the win overlay.
            case R.id.close_img:
            case R.id.toast_view:
                toastView.setVisibility(View.GONE);
                break;
            case R.id.kefu_tv:
                loginIM();

                break;
            case R.id.agreemen_tv:
                startActivity(new Intent(mContext, AgreementActivity.class));
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Back first hides the win overlay if it is showing; only a second press leaves the
        // screen.
        if (toastView.getVisibility()==View.VISIBLE){
            toastView.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * ThreadMode.MAIN delivers these events on the main thread. Events are ignored in the
     * past-transaction view or when their auction_id differs from this screen's. A missing data or
     * auction object, or a missing member for codes 1 to 3, throws inside the try and shows the
     * bid-failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JSONObject obj) {
        try {
            if (!pastTransaction) {
                int code  = obj.optInt("code");
                JSONObject data = obj.optJSONObject("data");
                JSONObject auction = data.optJSONObject("auction");
                String id = auction.optString("auction_id");
                if (Utils.noEmpty(auction_id) && auction_id.equals(id)) {
                    JSONObject member = data.optJSONObject("member");
                    if (1 == code) {
                        String price = auction.optString("current_price");
                        priceTv.setText("￥" + price);
                        member.put("price", "￥" + price);
                        String memberId = member.optString("member_id");
                        if (beans == null)
                            beans = new ArrayList<>(3);
                        // The new bid goes in front and the list is cut back to three: [A,B,C]
                        // plus D becomes [D,A,B].
                        beans.add(0, member);
                        if (beans.size() > 3)
                            beans.remove(3);
                        setMember();
                        // If sec already ran out, the screen stays in the computing state;
                        // otherwise sec restarts from the event's per_countdown, after the old
                        // chain is removed so only one runs.
                        if (isEnd) {
                            setEnd();
                        } else {
                            per_countdown = auction.optLong("per_countdown");
                            handler.removeCallbacks(sec);
                            handler.postDelayed(sec, 0);
                            // A bid by another member enables the button unless leftClickNum is
                            // above zero. The user's own bid updates the bid count and stores the
                            // event's num in leftClickNum.
                            if (!memberId.equals(User.getMemberId())) {
                                if(leftClickNum>0){
                                    chujiaTv.setEnabled(false);
                                    chujiaTv.setBackgroundResource(R.drawable.no_cy_bg);
                                }else {
                                    chujiaTv.setEnabled(true);
                                    chujiaTv.setBackgroundResource(R.drawable.ripple_bg);
                                }
                            } else {
                                int click_num=member.optInt("click_num");
                                cjnumTv.setText(String.valueOf(click_num));
                                leftClickNum = obj.optInt("num");
                            }
                        }
                    } else if (3 == code) {
                        chujiaTv.setBackgroundResource(R.drawable.ripple_bg);
                        String memberId = member.optString("member_id");
                        String title = auction.optString("title");
                        if (memberId.equals(User.getMemberId())) {
                            toastView.setVisibility(View.VISIBLE);
                            productNTv.setText(title);
                        } else {
                            String name=member.optString("name");
                            CustomToast.showToast(mContext, "恭喜" + name + "拍中" + title);
                        }
                        handler.removeCallbacks(sec);
                        handler.removeCallbacks(min);
                        handler.removeCallbacks(mill);
                        secondTv.setText("00");
                        minuteTv.setText("00");
                        millTv.setText("00");
                        endToast.setVisibility(View.VISIBLE);
                        endToast.setText("已结束");
                        chujiaTv.setText("已结束");
                        chujiaTv.setText("进入下一期");
                        chujiaTv.setEnabled(true);
                    } else if (2 == code) {
                        chujiaTv.setBackgroundResource(R.drawable.ripple_bg);
                        String memberId = member.optString("member_id");
                        String title = auction.optString("title");
                        if (memberId.equals(User.getMemberId())) {
                            toastView.setVisibility(View.VISIBLE);
                            productNTv.setText(title);
                        } else {
                            String name=member.optString("name");
                            CustomToast.showToast(mContext, "恭喜" + name + "拍中" + title);
                        }
                        secondTv.setText("00");
                        minuteTv.setText("00");
                        millTv.setText("00");
                        handler.removeCallbacks(sec);
                        handler.removeCallbacks(min);
                        handler.removeCallbacks(mill);
                        endToast.setVisibility(View.VISIBLE);
                        endToast.setText("已结束");
                        chujiaTv.setText("已结束");
                        chujiaTv.setText("本期活动已结束");
                    } else if (5 == code) {
                        chujiaTv.setBackgroundResource(R.drawable.ripple_bg);
                        handler.removeCallbacks(sec);
                        handler.removeCallbacks(min);
                        handler.removeCallbacks(mill);
                        secondTv.setText("00");
                        minuteTv.setText("00");
                        millTv.setText("00");
                        endToast.setVisibility(View.VISIBLE);
                        endToast.setText("已结束");
                        chujiaTv.setText("已结束");
                        chujiaTv.setText("进入下一期");
                        chujiaTv.setEnabled(true);
                        showDialog();
                    } else if (4 == code) {
                        chujiaTv.setBackgroundResource(R.drawable.ripple_bg);
                        secondTv.setText("00");
                        minuteTv.setText("00");
                        millTv.setText("00");
                        handler.removeCallbacks(sec);
                        handler.removeCallbacks(min);
                        handler.removeCallbacks(mill);
                        endToast.setVisibility(View.VISIBLE);
                        endToast.setText("已结束");
                        chujiaTv.setText("已结束");
                        chujiaTv.setText("本期活动已结束");
                    } else if (-8 == code) {
                        CustomToast.showToast(mContext, code + "");
                    }
                }
            }
            } catch(Exception e){
                CustomToast.showToast(mContext, "出价失败");
            }
    }

    /**
     * Reached when sec runs out, or when a bid arrives after that. It stops all runnables, zeroes
     * the digits, hides the end label and disables the button under the computing label until an
     * ending event replaces its text.
     */
    private void setEnd() {
        secondTv.setText("00");
        minuteTv.setText("00");
        millTv.setText("00");
        handler.removeCallbacks(min);
        handler.removeCallbacks(sec);
        handler.removeCallbacks(mill);
        endToast.setVisibility(View.GONE);
        chujiaTv.setText("计算中");
        chujiaTv.setEnabled(false);
        chujiaTv.setBackgroundResource(R.drawable.no_cy_bg);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events from reaching views being torn down. Removing
        // the three runnables drops pending ticks, and every recorded call is cancelled.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(min);
        handler.removeCallbacks(sec);
        handler.removeCallbacks(mill);
        for (Call call : calls) {
            if (call != null)
                call.cancel();
        }
        super.onDestroy();
    }
    /**
     * Logs into the chat SDK with an email built from the member id. Error 10050 in the reply
     * leads to createIM with the same map; error 0 goes to saveIMData, which opens the chat
     * screen. Other codes and failures are only logged.
     */
    void loginIM(){
        Map<String, String> map = new ArrayMap<>();
        map.put("email", User.getMemberId()+"@qq.com");
        UserInfoAPI.getInstance().loginUser(map, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // The response carries the user token, so it is not logged
                Log.i("kf5测试", "登录成功");
                JSONObject jsonObject =null;
                try {
                    jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("error");
                if (code==10050){
                    createIM(map);
                }else if(code==0){
                    saveIMData(jsonObject);
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String result) {
                Log.i("kf5测试", "登录失败" + result);
            }
        });
    }

    /**
     * Creates the chat user from the same map; on error 0 it saves the reply and opens chat, and
     * any other code is dropped.
     */
    void createIM(Map<String, String> map){
        UserInfoAPI.getInstance().createUser(map, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // The response carries the user token, so it is not logged
                Log.i("kf5测试", "登录成功");
                JSONObject jsonObject =null;
                try {
                    jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("error");
                    if(code==0){
                        saveIMData(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String result) {
                Log.i("kf5测试", "登录失败" + result);
            }
        });
    }
    /**
     * Reads data.user from the reply, stores its userToken and id through SPUtils, then starts
     * KF5ChatActivity. A missing or mistyped level throws and is swallowed, so the chat screen
     * does not open.
     */
    void saveIMData(JSONObject jsonObject){
        try {
            jsonObject = (JSONObject)jsonObject.opt("data");
            jsonObject = (JSONObject)jsonObject.opt("user");
            SPUtils.getInstance(mContext);
            SPUtils.saveUserToken(jsonObject.optString("userToken"));
            SPUtils.getInstance(mContext);
            SPUtils.saveUserId(jsonObject.optInt("id"));
            startActivity(new Intent(mContext,KF5ChatActivity.class));
        }catch (Exception e){
        }
    }

}
