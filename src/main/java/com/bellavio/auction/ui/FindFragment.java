/*
 * A tab page with a status-bar spacer and four entry rows. ll1 and ll3 both open
 * NewPeopleHelpActivity, ll2 opens AllShaiDanActivity, and ll4 opens KF5 chat for a logged-in user
 * or calls startLogin otherwise. Chat runs through the KF5 SDK in a chain: loginIM, then createIM
 * when the user does not exist, then saveIMData, which stores the returned token and id in SPUtils
 * and starts KF5ChatActivity. Each step only logs or ignores a failure, so the chat screen opens
 * only when all steps succeed.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.ui.find.AllShaiDanActivity;
import com.bellavio.auction.ui.mine.NewPeopleHelpActivity;
import com.bellavio.auction.utils.DeviceUtils;
import com.kf5.sdk.im.ui.KF5ChatActivity;
import com.kf5.sdk.system.init.UserInfoAPI;
import com.kf5.sdk.system.internet.HttpRequestCallBack;
import com.kf5.sdk.system.utils.SPUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends BaseFragment {
    @BindView(R.id.status_tv)
    TextView statusTv;
    @BindView(R.id.ll1)
    LinearLayout ll1;
    @BindView(R.id.ll2)
    LinearLayout ll2;
    @BindView(R.id.ll3)
    LinearLayout ll3;
    @BindView(R.id.ll4)
    LinearLayout ll4;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    public void initViews(View rootView) {
        // The cast needs statusTv to sit in a LinearLayout. On API 19 and up the spacer takes the
        // status bar height; below that it collapses to 0.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusTv.getLayoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = DeviceUtils.getStatusBarHeight(getActivity());
            layoutParams.height = statusBarHeight;
        } else {
            layoutParams.height = 0;
        }
    }

    @OnClick({R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll1:
                Intent intent = new Intent(mContext, NewPeopleHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.ll2:
                Intent intent1 = new Intent(mContext, AllShaiDanActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll3:
                // Opens the same screen as ll1.
                Intent intent2 = new Intent(mContext, NewPeopleHelpActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll4:
                // Chat needs a logged-in user, since the KF5 account is keyed on the member id.
                if (User.isLogin()) {
                    loginIM();
                } else {
                    startLogin();
                }
                break;
            default:
                break;
        }
    }

    void loginIM() {
        Map<String, String> map = new ArrayMap<>();
        map.put("email", User.getMemberId() + "@qq.com");
        UserInfoAPI.getInstance().loginUser(map, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String message) {

                Log.i("kf5测试", "登录成功");
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // The result is read from the "error" field, not "code"; 0 means success.
                    int code = jsonObject.optInt("error");
                    // 10050：用户不存在，先创建
                    if (code == 10050) {
                        // Error 10050 means the user does not exist, so the account is created
                        // with the same email; any code other than 0 and 10050 is dropped without
                        // a message.
                        createIM(map);
                    } else if (code == 0) {
                        saveIMData(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                // A failed login is only logged; the user sees nothing.
                Log.i("kf5测试", "登录失败" + message);
            }
        });
    }

    /**
     * Creates the KF5 user from the given map and, on error 0, continues to saveIMData exactly as
     * a successful login does; the log text is the same as for login.
     */
    void createIM(Map<String, String> map) {
        UserInfoAPI.getInstance().createUser(map, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String message) {
                Log.i("kf5测试", "登录成功");
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int code = jsonObject.optInt("error");
                    // Any nonzero error after creation is dropped silently.
                    if (code == 0) {
                        saveIMData(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.i("kf5测试", "登录失败" + message);
            }
        });
    }

    void saveIMData(JSONObject jsonObject) {
        try {
            // Expects data.user in the reply; if either is missing or not an object, the cast or
            // null access fails, the empty catch swallows it and chat does not open.
            JSONObject data = (JSONObject) jsonObject.opt("data");
            JSONObject user = (JSONObject) data.opt("user");
            // getInstance(mContext) is called before each static save and its result is not used.
            SPUtils.getInstance(mContext);
            SPUtils.saveUserToken(user.optString("userToken"));
            SPUtils.getInstance(mContext);
            SPUtils.saveUserId(user.optInt("id"));
            // Chat opens only after both the token and the id have been saved.
            Intent intent = new Intent(mContext, KF5ChatActivity.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }
}
