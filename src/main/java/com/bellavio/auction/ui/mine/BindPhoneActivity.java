/*
 * Binds a phone number to the logged-in member using an SMS code. Pressing code_tv requests a code
 * and starts a 60-second countdown that keeps the button disabled, driven through the
 * CountTimerListener callbacks mTick and mFinish; a failed send stops the timer and re-enables the
 * button early. When a type extra is present, a password field is shown, required and sent with
 * the bind request. Requests go into callList so onDestroy can cancel them, and the countdown is
 * stopped there as well.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CountTimer;
import com.bellavio.auction.utils.CountTimerListener;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.LoadDialog;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindPhoneActivity extends IBaseActivity implements CountTimerListener {

    @BindView(R.id.edit_phone)
    EditText editPhone;
    @BindView(R.id.code_phone)
    EditText codePhone;
    @BindView(R.id.code_tv)
    TextView codeTv;
    private List<Call> callList;
    private CountTimer countTimer;
    private String phone;
    private String code;
    /**
     * When non-empty, this turns on the password field and its check; it is added to the bind
     * request whatever its value.
     */
    private String type;
    @BindView(R.id.edit_pass)
    EditText editPass;
    @BindView(R.id.tv_pass)
    TextView tvPass;
    private String pass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whiteStatus = false;
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    public void initData() {
        setTitle("绑定手机");
        callList = new ArrayList<>(2);
        // This activity is set as the listener before any click can start the timer, so every tick
        // reaches mTick.
        countTimer = new CountTimer();
        countTimer.setCountTimerListener(this);

        type = getIntent().getStringExtra("type");
        if (Utils.noEmpty(type)) {
            tvPass.setVisibility(View.VISIBLE);
            editPass.setVisibility(View.VISIBLE);
        } else {
            tvPass.setVisibility(View.GONE);
            editPass.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.code_tv, R.id.login_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.code_tv:
                phone = editPhone.getText().toString().trim();
                if (!Utils.noEmpty(phone)) {
                    CustomToast.showToast(mContext, "请输入手机号");
                } else {
                    // The countdown starts before the request so the button locks at once; getCode
                    // undoes this if sending fails.
                    countTimer.startCount(60000);
                    codeTv.setEnabled(false);
                    getCode();
                }
                break;
            case R.id.login_tv:
                phone = editPhone.getText().toString().trim();
                code = codePhone.getText().toString().trim();
                pass = editPass.getText().toString().trim();
                // Checks run in order (phone, code, then password only when type is set) and stop
                // at the first empty field.
                if (!Utils.noEmpty(phone)) {
                    CustomToast.showToast(mContext, "请输入手机号");
                } else if (!Utils.noEmpty(code)) {
                    CustomToast.showToast(mContext, "请输入验证码");
                } else if (Utils.noEmpty(type) && !Utils.noEmpty(pass)) {
                    CustomToast.showToast(mContext, "请输入密码");
                } else {
                    doBind();
                }
                break;
        }
    }

    /**
     * Posts member id, phone and code, plus the password only when type is set; the loading dialog
     * is closed at the top of every reply path.
     */
    private void doBind() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("phone", phone);
        map.put("code", code);
        if (Utils.noEmpty(type)) {
            map.put("password", pass);
        }
        // Unlike password, type is put into the map even when it is empty or null.
        map.put("type", type);
        Call<ResponseBody> call = NetHelper.rawPost("api/wx/bindtel", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // On code 1 the member the phone is bound to is kept and marked logged
                        // in, and the screen closes; the server's msg is shown in both cases.
                        if (code == 1) {
                            User.setUser(jsonObject.getJSONObject("data"));
                            User.setLogin(true);
                            finish();
                        }
                        CustomToast.showToast(mContext, jsonObject.optString("msg"));
                    } else {
                        CustomToast.showToast(mContext, "绑定失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "绑定失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "绑定失败");
                }
            }
        });
    }

    /**
     * 发送短信验证码
     * phone	手机号码
     * sendType	发送类型
     */
    private void getCode() {
        // sendType and _ajax are fixed values; no loading dialog is shown, and the disabled,
        // counting button is the only sign of progress.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("sendType", "primary");
        map.put("_ajax", "1");
        Call<ResponseBody> call = NetHelper.rawGet("api/sms/send", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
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
                        int code = jsonObject.optInt("code");
                        // Only a code other than 1 resets the button; on success the countdown
                        // keeps running until mFinish.
                        if (code != 1) {
                            countTimer.cancelCountTimer();
                            setCodeTv();
                        }
                        CustomToast.showToast(mContext, jsonObject.optString("msg"));
                    } else {
                        // An empty reply shows a toast but leaves the countdown running.
                        CustomToast.showToast(mContext, "发送失败");
                    }
                } catch (Exception e) {
                    countTimer.cancelCountTimer();
                    setCodeTv();
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "发送失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Errors thrown while resetting the timer or views here are caught and dropped by
                // the empty catch.
                try {
                    countTimer.cancelCountTimer();
                    setCodeTv();
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    } else {
                        CustomToast.showToast(mContext, "发送失败");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Restores the initial label after a failed send, whereas mFinish shows the resend label once
     * the full countdown has run.
     */
    private void setCodeTv() {
        codeTv.setText("发送");
        codeTv.setEnabled(true);
    }

    @Override
    public void mTick(long millisUntilFinished) {
        // Shown in whole seconds, rounded down: for example, 59500 ms remaining gives 59.
        codeTv.setText((millisUntilFinished / 1000) + "秒");
    }

    @Override
    public void mFinish() {
        codeTv.setText("重新发送");
        codeTv.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        for (Call call : callList) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroy();
        countTimer.stopCountTimer();
    }
}
