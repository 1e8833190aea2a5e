/*
 * First step of a password reset. The send button requests an SMS code with sendType
 * "reset_password" and runs a 60-second countdown on itself through the CountTimer callbacks mTick
 * and mFinish. The next button posts phone and code to "api/sms/checksms", and on code 1 opens
 * UpdatePassActivity with the phone. Each request is added to callList and all are cancelled in
 * onDestroy. A failed send cancels the countdown and re-enables the button through setCodeTv.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CountTimer;
import com.bellavio.auction.utils.CountTimerListener;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.ClearEditText;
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

/**
 * 忘记密码
 */
public class ForgetPassActivity extends IBaseActivity implements CountTimerListener {
    @BindView(R.id.phone_parent)
    LinearLayout phoneParent;
    @BindView(R.id.code_tv)
    TextView codeTv;
    @BindView(R.id.code_phone)
    ClearEditText codePhone;
    @BindView(R.id.code_parent)
    LinearLayout codeParent;
    @BindView(R.id.edit_phone)
    ClearEditText editPhone;
    /**
     * Trimmed phone from the last button tap, shared by getCode, checkSms and the extra passed to
     * UpdatePassActivity.
     */
    private String phone;
    private String code;
    private CountTimer countTimer;
    /**
     * One entry per request sent; it is never cleared, so it grows with each tap until onDestroy
     * cancels them all.
     */
    private List<Call> callList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any use of it during the base class's onCreate
        // already sees false.
        whiteStatus = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
    }

    @Override
    public void initData() {
        setTitle("忘记密码");
        callList = new ArrayList<>(2);
        countTimer = new CountTimer();
        countTimer.setCountTimerListener(this);
        // Focus marks the matching parent row as selected so it can show a highlighted state.
        editPhone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                phoneParent.setSelected(true);
            } else {
                phoneParent.setSelected(false);
            }
        });
        codePhone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                codeParent.setSelected(true);
            } else {
                codeParent.setSelected(false);
            }
        });
    }

    @OnClick({R.id.code_tv, R.id.next_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.code_tv:
                phone = editPhone.getText().toString().trim();
                if (!Utils.noEmpty(phone)) {
                    CustomToast.showToast(mContext, "请输入手机号");
                    return;
                }
                // Countdown and disabled button are set before the request; a failed send undoes
                // both through setCodeTv.
                countTimer.startCount(60000L);
                codeTv.setEnabled(false);
                getCode();
                break;
            case R.id.next_tv:
                // The phone is read again here, so the number in the field now, not the one the
                // code was sent to, is what checkSms sends.
                phone = editPhone.getText().toString().trim();
                code = codePhone.getText().toString().trim();
                if (!Utils.noEmpty(phone)) {
                    CustomToast.showToast(mContext, "请输入手机号");
                    return;
                }
                if (!Utils.noEmpty(code)) {
                    CustomToast.showToast(mContext, "请输入验证码");
                    return;
                }
                checkSms();
                break;
            default:
                break;
        }
    }

    private void getCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("sendType", "reset_password");
        map.put("_ajax", "1");
        Call<ResponseBody> call = NetHelper.rawGet("api/sms/send", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String s = responseBody.string();
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // Any code but 1 stops the countdown and re-enables the button; the server
                        // msg is shown either way.
                        if (code != 1) {
                            countTimer.cancelCountTimer();
                            setCodeTv();
                        }
                        CustomToast.showToast(mContext, jsonObject.optString("msg"));
                    } else {
                        // With no body at all only a toast is shown and the countdown keeps
                        // running.
                        CustomToast.showToast(mContext, "发送失败");
                    }
                } catch (Exception e) {
                    // A parse error restores the button as a failed send does.
                    countTimer.cancelCountTimer();
                    setCodeTv();
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "发送失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Exceptions while restoring the button or showing the toast are ignored.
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

    private void checkSms() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        Call<ResponseBody> call = NetHelper.rawPost("api/sms/checksms", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String s = responseBody.string();
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // On success the next screen opens with the phone; this screen stays open
                        // underneath.
                        if (code == 1) {
                            Intent intent = new Intent(mContext, UpdatePassActivity.class);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "验证码失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "验证码失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "验证码失败");
                }
            }
        });
    }

    /**
     * Restores the initial "发送" label after a failed send, while mFinish shows "重新发送" when the
     * countdown runs out.
     */
    private void setCodeTv() {
        codeTv.setText("发送");
        codeTv.setEnabled(true);
    }

    @Override
    public void mTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 59,400 ms left shows "59秒".
        codeTv.setText((millisUntilFinished / 1000) + "秒");
    }

    @Override
    public void mFinish() {
        codeTv.setText("重新发送");
        codeTv.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Cancels every request made on this screen, finished ones included.
        for (Call call : callList) {
            if (call != null) call.cancel();
        }
        super.onDestroy();
        // The countdown is stopped after super.onDestroy. The field is kept, since a late reply to
        // the code request still cancels it.
        countTimer.stopCountTimer();
    }
}
