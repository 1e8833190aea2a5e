/*
 * Signs a member in with phone and password, or starts WeChat authorisation. The login button
 * checks both fields before posting them; a successful answer stores the member in User and closes
 * the screen. fillIn copies credentials from the starting intent, and again from any later intent
 * delivered to this same instance. The pending request is held so it can be cancelled when the
 * screen is destroyed.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.wxapi.WeiXApp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Phone and password login, or WeChat's; links to registering and to a forgotten password. The
 * "phone" and "pass" extras (from registering or a new password) fill the form in.
 */
public class LoginActivity extends IBaseActivity {

    @BindView(R.id.edit_phone)
    EditText editPhone;
    @BindView(R.id.edit_pass)
    EditText editPass;
    /**
     * The last login request, kept only so onDestroy can cancel it.
     */
    private Call<ResponseBody> call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initData() {
        setTitle("登录");
        fillIn(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the newest extras rather than
        // those that first opened the screen.
        setIntent(intent);
        fillIn(intent);
    }

    private void fillIn(Intent intent) {
        // The form is filled only when a phone arrives; the password is copied with it as it
        // stands.
        if (Utils.noEmpty(intent.getStringExtra("phone"))) {
            editPhone.setText(intent.getStringExtra("phone"));
            editPass.setText(intent.getStringExtra("pass"));
        }
    }

    @OnClick({R.id.login_tv, R.id.register_tv, R.id.forget_tv, R.id.wx_login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_tv:
                // Both fields are trimmed, so input of only spaces counts as empty and is refused.
                String phone = editPhone.getText().toString().trim();
                String pass = editPass.getText().toString().trim();
                if (!Utils.noEmpty(phone)) {
                    CustomToast.showToast(mContext, "请输入手机号");
                } else if (!Utils.noEmpty(pass)) {
                    CustomToast.showToast(mContext, "请输入密码");
                } else {
                    login(phone, pass);
                }
                break;
            case R.id.register_tv:
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;
            case R.id.forget_tv:
                startActivity(new Intent(mContext, ForgetPassActivity.class));
                break;
            case R.id.wx_login:
                // WeChat answers through wxapi.WXEntryActivity, which closes this screen on success.
                IWXAPI api = WXAPIFactory.createWXAPI(this, WeiXApp.APP_ID, false);
                // Without the WeChat app the request could not be answered, so the user is told to
                // install it instead.
                if (api.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // WeChat hands the state value back unchanged in its response, tagging the
                    // answer as a login.
                    req.state = "login";
                    api.sendReq(req);
                } else {
                    CustomToast.showToast(mContext, "请先安装微信");
                }
                break;
        }
    }

    /**
     * On code 1 the member is kept in User and the screen closes, back to where login was asked
     * for; otherwise the server's msg shows.
     */
    private void login(String phone, String pass) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", pass);
        // The request is stored in call; the callback runs only on the success path described
        // above.
        call = NetHelper.post(mContext, "api/member/login", map, "登录失败", answer -> {
            User.setUser(answer.getJSONObject("data"));
            User.setLogin(true);
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        if (call != null) {
            // Cancels a login still in flight when the screen goes away.
            call.cancel();
        }
        super.onDestroy();
    }
}
