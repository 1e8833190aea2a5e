/*
 * Completes a WeChat login once WeChat hands its result to this activity. The auth code is
 * exchanged for a token, openid and unionid, the user's profile is fetched, and the profile is
 * posted to the app server's login endpoint. Each step starts the next from its network callback
 * and leaves its values in fields that later steps read, so the steps only run in that order. A
 * server code of 1 logs the user in; a code of 2 fetches the profile again and opens the phone
 * binding screen with it. Failures end the activity, most of them with a toast.
 */
package com.bellavio.auction.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.LoginActivity;
import com.bellavio.auction.ui.mine.BindPhoneActivity;
import com.bellavio.auction.utils.ActivityManager;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.SharedPreferencesUtils;
import com.bellavio.auction.widget.LoadDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WXEntryActivity extends IBaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Set from the token reply with optString, so it is an empty string when that key is absent.
     */
    private String unionid;
    /**
     * Used by both profile requests and by the login post.
     */
    private String openid;
    private String access_token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_layout);
        ButterKnife.bind(this);
        //初始化
        api = WXAPIFactory.createWXAPI(this, WeiXApp.APP_ID, false);
        // Passes the WeChat result carried in the launch intent to onReq or onResp; without this
        // call neither callback runs.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void initData() {
        showActionBar(false);
    }


    /**
     * Requests from WeChat are ignored; only responses drive the login.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // ERR_OK carries an auth code; a cancel or a denial shows a message and closes; any other
        // code closes without a message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //已经授权
                String code = ((SendAuth.Resp) baseResp).code;
                //获取access_token；
                getAccess_token(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                CustomToast.showToast(mContext, "用户取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                CustomToast.showToast(mContext, "用户拒绝授权");
                finish();
                break;
            default:
                finish();
                break;


        }
    }

    private void getAccess_token(String code) {
        // All parameters, including the app secret, go in the query string, so the map passed
        // along is empty.
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WeiXApp.APP_ID +
                "&secret=" + WeiXApp.APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        HashMap<String, String> map = new HashMap<>();
        NetHelper.rawGet(path, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // When there is no successful body, the error body is parsed the same way
                    // instead.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // optString returns an empty string for any absent key, so a reply without
                        // these fields still moves on to getUserMesg, which then requests the
                        // profile with empty values.
                        unionid = jsonObject.optString("unionid");
                        openid = jsonObject.optString("openid");
                        access_token = jsonObject.optString("access_token");
                        getUserMesg();
                    } else {
                        CustomToast.showToast(mContext, "授权失败");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "授权失败");
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // A ConnectException gets the network failure message; any other transport error
                // is reported as an authorization failure.
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "授权失败");
                }
                finish();
            }
        });
    }

    /**
     * 请求用户信息
     */
    private void getUserMesg() {
        // Uses the token and openid saved by the token step.
        String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        HashMap<String, String> map = new HashMap<>();
        NetHelper.rawGet(path, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // Unlike the token step, getString throws when a key is missing, so a
                        // reply lacking nickname, openid or headimgurl goes to the catch and ends
                        // the activity.
                        String nickname = jsonObject.getString("nickname");
                        jsonObject.getString("openid");
                        // Reading sex through toString accepts it as a number or as a string; a
                        // value of 1 comes out as "1", and a non-numeric value throws into the
                        // catch.
                        int sex = Integer.parseInt(jsonObject.get("sex").toString());
                        String headimgurl = jsonObject.getString("headimgurl");
                        wxLogin(nickname, headimgurl, sex + "");
                    } else {
                        CustomToast.showToast(mContext, "授权失败");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "授权失败");
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "授权失败");
                }
                finish();
            }
        });
    }

    /**
     * 微信登陆
     */
    private void wxLogin(String name, String pic, String sex) {
        HashMap<String, String> map = new HashMap<>();
        map.put("nickname", name);
        map.put("openid", openid);
        map.put("unionid", unionid);
        map.put("headimgurl", pic);
        // Falls back to an empty value when no device token was saved.
        map.put("device_token", SharedPreferencesUtils.getParam("deviceToken", ""));
        map.put("sex", sex);
        map.put("type", "wx");
        NetHelper.rawPost("api/wx/login", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Dismissed before parsing, so the loading dialog closes on every response
                    // outcome, a parse exception included.
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt yields 0 when code is absent or not numeric, which lands in the
                        // last branch and shows the server message.
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // The login state and the user data from "data" are stored before the
                            // login screen and this activity close.
                            User.setLogin(true);
                            User.setUser(jsonObject.optJSONObject("data"));
                            ActivityManager.getActivityManager().finishActivity(LoginActivity.class);
                            finish();
                        } else if (code == 2) {
                            // This activity is not finished here; getInfo finishes it after its
                            // own request.
                            getInfo();
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                            finish();
                        }
                    } else {
                        CustomToast.showToast(mContext, "授权失败");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "授权失败");
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "授权失败");
                }
                finish();
            }
        });

    }

    private void getInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", access_token);
        map.put("openid", openid);
        // Unlike getUserMesg, the token and openid are passed as a map to a POST instead of in the
        // query string.
        NetHelper.rawPost("https://api.weixin.qq.com/sns/userinfo", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        Intent intent = new Intent(mContext, BindPhoneActivity.class);
                        // The raw reply text is passed unparsed for the phone binding screen to
                        // read.
                        intent.putExtra("wxinfo", result);
                        startActivity(intent);
                    } else {
                        CustomToast.showToast(mContext, "授权失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "授权失败");
                }
                // Runs after every outcome of onResponse, so this activity always closes, even
                // after starting the binding screen.
                finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "授权失败");
                }
                finish();
            }
        });
    }
}
