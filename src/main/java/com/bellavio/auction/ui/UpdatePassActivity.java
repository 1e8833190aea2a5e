/*
 * Resets the password of the phone passed in, after both entries are checked to match. On success
 * it returns to the login screen with phone and new password as extras and shows the server's
 * message. The request is kept so it can be cancelled when the screen is destroyed.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.Utils;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Sets a new password for the "phone" extra, once its SMS code has been checked; then back to
 * login with the form filled in.
 */
public class UpdatePassActivity extends IBaseActivity {

    @BindView(R.id.edit_pass)
    EditText editPass;
    @BindView(R.id.edit_pass2)
    EditText editPass2;
    private String phone;
    private Call<ResponseBody> call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pass);
    }

    @Override
    public void initData() {
        setTitle("设置新密码");
        // The phone is taken from the intent once, when the screen starts, and sent with the new
        // password.
        phone = getIntent().getStringExtra("phone");
    }

    @OnClick(R.id.commit_tv)
    public void onClick() {
        String pass = editPass.getText().toString().trim();
        if (!Utils.noEmpty(pass)) {
            CustomToast.showToast(mContext, "请输入新密码");
        } else if (!pass.equals(editPass2.getText().toString().trim())) {
            CustomToast.showToast(mContext, "两次输入的密码不一致");
        } else {
            updatePass(pass);
        }
    }

    private void updatePass(String pass) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", pass);
        // The request is stored in call, and the callback runs only on the success path.
        call = NetHelper.post(mContext, "api/member/resetpass", map, "修改密码失败", answer -> {
            // CLEAR_TOP closes this screen and ForgetPassActivity above the login.
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("pass", pass);
            // SINGLE_TOP lets a login screen already at the top after the clear take this intent
            // through onNewIntent, which fills the form in.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // The toast shows after the login screen is started, carrying the server's own
            // message.
            CustomToast.showToast(mContext, answer.optString("msg"));
        });
    }

    @Override
    protected void onDestroy() {
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
