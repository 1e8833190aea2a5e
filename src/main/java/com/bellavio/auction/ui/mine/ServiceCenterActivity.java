/*
 * Opens the customer-service chat. A tap on the chat label sends a guest to login; otherwise
 * chat(false) signs the member in to the chat SDK. If the SDK answers that no such user exists,
 * chat(true) creates the account and reuses the same callback. Any answer with error 0 stores the
 * returned token and user id through SPUtils and opens KF5ChatActivity.
 */
package com.bellavio.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.utils.CustomToast;
import com.kf5.sdk.im.ui.KF5ChatActivity;
import com.kf5.sdk.system.init.UserInfoAPI;
import com.kf5.sdk.system.internet.HttpRequestCallBack;
import com.kf5.sdk.system.utils.SPUtils;

import org.json.JSONObject;

import java.util.Map;

import butterknife.OnClick;

/**
 * 客服中心: the help topics, and the chat with customer service (after login).
 */
public class ServiceCenterActivity extends IBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center);
    }

    @Override
    public void initData() {
        setTitle("客服中心");
    }

    @OnClick(R.id.chat_tv)
    public void onClick(View view) {
        if (User.isLogin()) {
            chat(false);
        } else {
            startLogin();
        }
    }

    /** Signs the member in to the chat service, making the account the first time, then opens it. */
    private void chat(boolean create) {
        Map<String, String> map = new ArrayMap<>();
        // The chat account is keyed by an email built from the member id, so the same member
        // always maps to the same account.
        map.put("email", User.getMemberId() + "@qq.com");
        HttpRequestCallBack callBack = new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject answer = new JSONObject(result);
                    // The !create check ends the recursion: a create call that also reports no
                    // such user falls through instead of calling chat again.
                    if (answer.optInt("error") == UserInfoAPI.NO_SUCH_USER && !create) {
                        chat(true);
                    } else if (answer.optInt("error") == 0) {
                        JSONObject user = answer.getJSONObject("data").getJSONObject("user");
                        SPUtils.getInstance(mContext);
                        SPUtils.saveUserToken(user.optString("userToken"));
                        SPUtils.saveUserId(user.optInt("id"));
                        startActivity(new Intent(mContext, KF5ChatActivity.class));
                    }
                } catch (Exception e) {
                    // A malformed reply, or a success without data.user, is only logged; no toast
                    // is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                CustomToast.showToast(mContext, "客服暂不可用");
            }
        };
        if (create) {
            UserInfoAPI.getInstance().createUser(map, callBack);
        } else {
            UserInfoAPI.getInstance().loginUser(map, callBack);
        }
    }
}
