/*
 * Shows the signed-in member's profile, balances and verification state on the "mine" screen, and
 * sends taps on its entries to other screens. initViews and onStart pick logged-in or logged-out
 * labels from User. getText and getInfo then post to the server asynchronously, and their
 * callbacks treat a JSON code of 1 as success, store the values back into User and fill the bound
 * views. Pull-to-refresh, setInfo and a return from the verification screen reload the profile
 * through getInfo, but only when a member id exists. Most entries go through startActivityByClass
 * or startMineCompeteActivity, which send a logged-out user to startLogin instead. loginIM,
 * createIM and saveIMData chain a chat-SDK sign-in, an account creation when needed, and a token
 * save before the chat screen opens.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.home.SignInActivity;
import com.bellavio.auction.ui.mine.BindPhoneActivity;
import com.bellavio.auction.ui.mine.BuyActivity;
import com.bellavio.auction.ui.mine.CommissionInfoActivity;
import com.bellavio.auction.ui.mine.CompeteCoinActivity;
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
import com.bellavio.auction.ui.mine.ShareActivity;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.DeviceUtils;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.CircleImageView;
import com.bellavio.auction.widget.LoadDialog;
import com.kf5.sdk.im.ui.KF5ChatActivity;
import com.kf5.sdk.system.init.UserInfoAPI;
import com.kf5.sdk.system.internet.HttpRequestCallBack;
import com.kf5.sdk.system.utils.SPUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的
 */

public class MineFragment extends BaseFragment {

    @BindView(R.id.header_img)
    CircleImageView headerImg;
    @BindView(R.id.login_tv)
    TextView loginTv;
    @BindView(R.id.register_tv)
    TextView registerTv;
    @BindView(R.id.id_tv)
    TextView idTv;
    @BindView(R.id.buying_view)
    LinearLayout buyingView;
    @BindView(R.id.buyed_view)
    LinearLayout buyedView;
    @BindView(R.id.nobuy_view)
    LinearLayout nobuyView;
    @BindView(R.id.pay_view)
    LinearLayout payView;
    @BindView(R.id.paibi_tv)
    TextView paibiTv;
    @BindView(R.id.zengbi_tv)
    TextView zengbiTv;
    @BindView(R.id.jifen_tv)
    TextView jifenTv;
    @BindView(R.id.real_tv)
    TextView realTv;
    @BindView(R.id.all_tv)
    TextView allTv;
    @BindView(R.id.today_tv)
    TextView todayTv;

    /**
     * Used only as a spacer whose height initViews sets to the status bar height.
     */
    @BindView(R.id.status_tv)
    TextView statusTv;
    /**
     * Declared as a plain View because only its enabled state changes; a disabled view does not
     * deliver taps, so while disabled onClick never sees renzheng_tv.
     */
    @BindView(R.id.renzheng_tv)
    View renzhengTv;
    /**
     * These four labels show the configurable coin names, taken first from User and then from the
     * getText response.
     */
    @BindView(R.id.jingbi_text)
    TextView jbText;
    @BindView(R.id.zengbi_text)
    TextView zbText;
    @BindView(R.id.zengbi_text1)
    TextView zbText1;
    @BindView(R.id.zengbi_text2)
    TextView zbText2;
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;
    /**
     * Shown when the profile's is_bind is anything other than "1", and hidden when logged out.
     */
    @BindView(R.id.bind_tv)
    TextView bindTv;
    @BindView(R.id.all_view)
    LinearLayout allView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initViews(View view) {

        // Stays disabled until setMineInfo learns the verification state; only an is_real of 0 or
        // -1 enables it.
        renzhengTv.setEnabled(false);
        // The cast requires statusTv's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusTv.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusHeight = DeviceUtils.getStatusBarHeight(getActivity());
            params.height = statusHeight;
        } else {
            params.height = 0;
        }
        if (User.isLogin()) {
            loginTv.setVisibility(View.GONE);
            registerTv.setText(User.getName());
            setHeadImg();
        } else {
            loginTv.setVisibility(View.VISIBLE);
            registerTv.setVisibility(View.VISIBLE);
            loginTv.setText("登录/");
            registerTv.setText("注册");
        }
        // Runs whether or not anyone is logged in, because the coin names do not depend on the
        // member.
        getText();
        String memberId = User.getMemberId();
        // An empty member id skips the profile request, so the counters keep their layout
        // defaults.
        if (Utils.noEmpty(memberId)) {
            getInfo();
        }
        // A pull-to-refresh with no member id only stops the spinner; otherwise getInfo's
        // callbacks stop it.
        swipeRefresh.setOnRefreshListener(() -> {
            String id = User.getMemberId();
            if (Utils.noEmpty(id)) {
                getInfo();
            } else {
                swipeRefresh.setRefreshing(false);
            }
        });
        // Cached names are applied at once so the labels are right before getText answers; an
        // empty value keeps the layout's text.
        String virtual_name = User.getVirtual_name();
        String virtual_coin_name = User.getVirtual_coin_name();
        if (Utils.noEmpty(virtual_name)) {
            jbText.setText(virtual_name);
        }
        if (Utils.noEmpty(virtual_coin_name)) {
            zbText.setText(virtual_coin_name);
            zbText1.setText(virtual_coin_name);
            zbText2.setText(virtual_coin_name);
        }
    }

    /**
     * Runs each time the fragment starts, so coming back from the sign-in or profile screens
     * reloads the data; with no member id, exitResetData puts back zeros and the login prompt.
     */
    @Override
    public void onStart() {
        super.onStart();
        String memberId = User.getMemberId();
        if (Utils.noEmpty(memberId)) {
            getInfo();
        } else {
            exitResetData();
        }
        if (User.isLogin()) {
            loginTv.setVisibility(View.GONE);
            registerTv.setText(User.getName());
        } else {
            loginTv.setVisibility(View.VISIBLE);
            registerTv.setVisibility(View.VISIBLE);
            loginTv.setText("登录/");
            registerTv.setText("注册");
            // Hidden while logged out; setMineInfo shows it again when is_bind is not "1".
            bindTv.setVisibility(View.GONE);
        }
    }

    /**
     * Posts an empty map to the config text endpoint; on code 1 it stores the three names in User
     * and updates the labels. Any other code, a parse error or a network failure leaves the cached
     * names in place.
     */
    private void getText() {
        HashMap<String, String> map = new HashMap<>();
        NetHelper.rawPost("api/config/text", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Retrofit leaves body() null for a non-success HTTP status, so the error body
                    // is read instead and its JSON code still decides the outcome.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // A code of 1 with no data object makes this line throw
                            // NullPointerException, which the catch below swallows, leaving the
                            // labels unchanged.
                            String virtual_name = data.optString("virtual_name");
                            String virtual_coin_name = data.optString("virtual_coin_name");
                            String score_exchange_name = data.optString("score_exchange_name");
                            User.setVirtual_name(virtual_name);
                            User.setVirtual_coin_name(virtual_coin_name);
                            User.setScore_exchange_name(score_exchange_name);
                            if (Utils.noEmpty(virtual_name)) {
                                jbText.setText(virtual_name);
                            }
                            if (Utils.noEmpty(virtual_coin_name)) {
                                zbText.setText(virtual_coin_name);
                                zbText1.setText(virtual_coin_name);
                                zbText2.setText(virtual_coin_name);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored here; the labels keep whatever initViews applied from
            // User.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Puts the header back in its logged-out form: every counter reads "0", the default avatar
     * returns, the login/register prompt shows and the id line is hidden. realTv, renzhengTv and
     * bindTv are not touched here.
     */
    public void exitResetData() {
        paibiTv.setText("0");
        zengbiTv.setText("0");
        jifenTv.setText("0");
        allTv.setText("0");
        todayTv.setText("0");
        headerImg.setImageResource(R.drawable.normal_header);
        loginTv.setVisibility(View.VISIBLE);
        registerTv.setVisibility(View.VISIBLE);
        loginTv.setText("登录/");
        registerTv.setText("注册");
        idTv.setVisibility(View.GONE);
    }

    /**
     * Sends member_id and token and hands the data object of a code 1 reply to setMineInfo. Both
     * callbacks stop the refresh spinner, so a pull-to-refresh always ends, whether the request
     * succeeds, fails or returns another code.
     */
    private void getInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        NetHelper.rawPost("api/member/info", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The null check keeps a late response from failing when the bound field no
                    // longer holds a view.
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // setMineInfo declares Exception; a missing data object throws on its
                            // first optInt, and the catch below only prints it.
                            setMineInfo(data);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                // Only a ConnectException shows a toast; timeouts and other failures just end the
                // spinner.
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    /**
     * Numbers are read with optInt, so a missing or non-numeric field becomes 0, and strings with
     * optString, so a missing one becomes "". Each value is shown in a view and also cached in
     * User for other screens.
     */
    private void setMineInfo(JSONObject jsonObject) throws Exception {
        int coin = jsonObject.optInt("coin");
        int free_coin = jsonObject.optInt("free_coin");
        int score = jsonObject.optInt("score");
        int is_real = jsonObject.optInt("is_real");
        String history_reward = jsonObject.optString("history_reward");
        String today_reward = jsonObject.optString("today_reward");
        String sex = jsonObject.optString("sex");
        String name = jsonObject.optString("name");
        String is_bind = jsonObject.optString("is_bind");
        User.setIs_real(is_real);
        registerTv.setText(name);
        idTv.setVisibility(View.VISIBLE);
        // Built from the response's member_id, so a member_id of 1024 shows as "ID：1024".
        idTv.setText("ID：" + jsonObject.optString("member_id"));
        // coin + "" turns the int into text, so a coin of 35 shows "35".
        paibiTv.setText(coin + "");
        zengbiTv.setText(free_coin + "");
        jifenTv.setText(score + "");
        allTv.setText(history_reward);
        todayTv.setText(today_reward);
        // setHeadImg reads User.getThumb, which this method does not update, so the avatar
        // reflects whatever thumb User already holds.
        setHeadImg();
        User.setCoin(coin);
        User.setSex(sex);
        User.setScore(score);
        User.setFreeCoin(free_coin);
        User.setHistory_reward(history_reward);
        User.setToday_reward(today_reward);
        // States 1 and 2 disable the verification entry, while 0 and -1 enable it so the member
        // can submit again. Any other value leaves both the text and the enabled state as they
        // were.
        if (1 == is_real) {
            renzhengTv.setEnabled(false);
            realTv.setText("认证通过");
        } else if (is_real == 0) {
            renzhengTv.setEnabled(true);
            realTv.setText("未认证");
        } else if (-1 == is_real) {
            renzhengTv.setEnabled(true);
            realTv.setText("审核失败");
        } else if (2 == is_real) {
            renzhengTv.setEnabled(false);
            realTv.setText("审核中");
        }
        // is_bind is compared as the string "1", so a missing field ("") or any other value shows
        // the bind prompt.
        if ("1".equals(is_bind)) {
            bindTv.setVisibility(View.GONE);
        } else {
            bindTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when no thumb is cached, so the current image stays. Glide.with(this) ties the
     * load to the fragment's lifecycle, and a failed load falls back to normal_header.
     */
    private void setHeadImg() {
        String head = User.getThumb();
        if (Utils.noEmpty(head)) {
            String url = Utils.getImgUrl(head);
            Glide.with(this).load(url).error(R.drawable.normal_header).into(headerImg);
        }
    }


    /**
     * Every case in the switch below must have its id listed in the annotation, otherwise that
     * view never reaches this method.
     */
    @OnClick({R.id.header_img, R.id.qiandao_tv, R.id.adress_tv, R.id.shaidan_tv, R.id.order_tv,
            R.id.sjq_tv, R.id.renzheng_tv, R.id.share_tv, R.id.team_tv, R.id.help_tv,
            R.id.center_tv, R.id.gouquan_tv, R.id.info_tv, R.id.set, R.id.msg, R.id.login_tv,
            R.id.register_tv, R.id.all_arrow, R.id.buying_view, R.id.buyed_view, R.id.nobuy_view,
            R.id.pay_view, R.id.bind_tv, R.id.paibi_view, R.id.zengbi_view, R.id.jifen_view,
            R.id.all_view, R.id.today_tv, R.id.myjp_tv, R.id.zcgl_tv, R.id.guanzhu_tv, R.id.fk})
    public void onClick(View view) {
        // All five MineCompeteActivity entries pass a position: all_view, buying_view and myjp_tv
        // pass 0, buyed_view 1, nobuy_view 2 and pay_view 3.
        switch (view.getId()) {
            case R.id.address_tv:
                startActivityByClass(RegisterActivity.class);
                break;
            case R.id.adress_tv:
                startActivityByClass(MineAddressActivity.class);
                break;
            case R.id.order_tv:
                startActivityByClass(MineOrderActivity.class);
                break;
            case R.id.team_tv:
                startActivityByClass(MineTeamActivity.class);
                break;
            case R.id.info_tv:
                startActivityByClass(CommissionInfoActivity.class);
                break;
            // help_tv and center_tv open their screens without the login check that the other
            // entries apply.
            case R.id.help_tv:
                Intent intent = new Intent(mContext, NewPeopleHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.sjq_tv:
                startActivityByClass(MineCouponActivity.class);
                break;
            case R.id.qiandao_tv:
                startActivityByClass(SignInActivity.class);
                break;
            case R.id.share_tv:
                startActivityByClass(ShareActivity.class);
                break;
            case R.id.header_img:
                startActivityByClass(MineInfoActivity.class);
                break;
            case R.id.shaidan_tv:
                startActivityByClass(MineShaiDanActivity.class);
                break;
            case R.id.myjp_tv:
                startMineCompeteActivity(0);
                break;
            case R.id.msg:
                startActivityByClass(MineMsgActivity.class);
                break;
            case R.id.fk:
                startActivityByClass(FkActivity.class);
                break;
            case R.id.set:
                startActivityByClass(SetActivity.class);
                break;
            // Started for result with request code 100, which onActivityResult uses to reload the
            // profile on return.
            case R.id.renzheng_tv:
                Intent intent2 = new Intent(mContext, NameAuthenticationActivity.class);
                startActivityForResult(intent2, 100);
                break;
            case R.id.zcgl_tv:
                startActivityByClass(MineZichanguanliActivity.class);
                break;
            case R.id.zengbi_view:
                startActivityByClass(IncreaseCoinActivity.class);
                break;
            case R.id.guanzhu_tv:
                startActivityByClass(AttentionListActivity.class);
                break;
            case R.id.gouquan_tv:
                startActivityByClass(BuyActivity.class);
                break;
            case R.id.login_tv:
                startActivityByClass(LoginActivity.class);
                break;
            // Checks login itself because it adds a "type" extra of "add", which
            // startActivityByClass cannot pass.
            case R.id.bind_tv:
                if (User.isLogin()) {
                    Intent intent1 = new Intent(mContext, BindPhoneActivity.class);
                    intent1.putExtra("type", "add");
                    startActivity(intent1);
                } else {
                    startLogin();
                }
                break;
            case R.id.center_tv:
                Intent intent3 = new Intent(mContext, ServiceCenterActivity.class);
                startActivity(intent3);
                break;
            case R.id.all_view:
                startMineCompeteActivity(0);
                break;
            case R.id.buying_view:
                startMineCompeteActivity(0);
                break;
            case R.id.buyed_view:
                startMineCompeteActivity(1);
                break;
            case R.id.nobuy_view:
                startMineCompeteActivity(2);
                break;
            case R.id.pay_view:
                startMineCompeteActivity(3);
                break;
            case R.id.jifen_view:
                startActivityByClass(IntegralInfoActivity.class);
                break;
            case R.id.paibi_view:
                startActivityByClass(CompeteCoinActivity.class);
                break;
        }
    }

    /**
     * Passes position as an int extra to MineCompeteActivity when logged in; otherwise it calls
     * startLogin.
     */
    public void startMineCompeteActivity(int position) {
        if (User.isLogin()) {
            Intent intent = new Intent(mContext, MineCompeteActivity.class);
            intent.putExtra("position", position);
            startActivity(intent);
        } else {
            startLogin();
        }
    }

    /**
     * Login gate shared by most entries: a logged-out tap goes to startLogin instead of the target
     * screen.
     */
    private void startActivityByClass(Class activity) {
        if (User.isLogin()) {
            startActivity(new Intent(mContext, activity));
        } else {
            startLogin();
        }

    }


    /**
     * Public refresh that applies the same label logic as onStart, without resetting the counters
     * or hiding bindTv, and reloads the profile when a member id exists.
     */
    public void setInfo() {
        if (User.isLogin()) {
            loginTv.setVisibility(View.GONE);
            registerTv.setText(User.getName());
        } else {
            loginTv.setVisibility(View.VISIBLE);
            registerTv.setVisibility(View.VISIBLE);
            loginTv.setText("登录/");
            registerTv.setText("注册");
        }
        String memberId = User.getMemberId();
        if (Utils.noEmpty(memberId)) {
            getInfo();
        }
    }


    /**
     * Request 100 triggers an asynchronous profile reload. Result code 10, from any request, shows
     * the under-review state at once and disables the entry until that reload's response
     * overwrites it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            String memberId = User.getMemberId();
            if (Utils.noEmpty(memberId)) {
                getInfo();
            }
        }
        if (resultCode == 10) {
            renzhengTv.setEnabled(false);
            realTv.setText("审核中");
        }
    }

    /**
     * Signs into the chat SDK with an email made from the member id and a fixed domain. In the
     * reply, an error of 0 goes to saveIMData, 10050 goes to createIM with the same map, and any
     * other value is ignored.
     */
    void loginIM(){
        Map<String, String> map = new ArrayMap<>();
        map.put("email", User.getMemberId() + "@qq.com");

        UserInfoAPI.getInstance().loginUser(map, new HttpRequestCallBack(){

            @Override
            public void onSuccess(String json) {
                Log.i("kf5测试", "登录成功");
                try {
                    JSONObject jo = new JSONObject(json);
                    int code = jo.optInt("error");
                    if (code == 10050) {
                        createIM(map);
                    } else if (code == 0) {
                        saveIMData(jo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.i("kf5测试", "登录失败" + msg);
            }
        });
    }

    /**
     * Creates the chat account with the map built in loginIM and saves the session only when the
     * reply's error is 0.
     */
    void createIM(Map<String, String> map) {
        UserInfoAPI.getInstance().createUser(map, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Log.i("kf5测试", "登录成功");
                try {
                    JSONObject jo = new JSONObject(json);
                    int code = jo.optInt("error");
                    if (code == 0) {
                        saveIMData(jo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.i("kf5测试", "登录失败" + msg);
            }
        });
    }

    /**
     * Reads data.user from the reply, stores its userToken and id through SPUtils, then opens
     * KF5ChatActivity. A missing or wrongly typed data or user object throws, and the empty catch
     * means the chat screen never opens.
     */
    void saveIMData(JSONObject jo){
        try {
            JSONObject user = (JSONObject) ((JSONObject) jo.opt("data")).opt("user");
            SPUtils.getInstance(mContext).saveUserToken(user.optString("userToken"));
            SPUtils.getInstance(mContext).saveUserId(user.optInt("id"));
            Intent intent= new Intent(mContext, KF5ChatActivity.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }
}
