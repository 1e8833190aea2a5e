/*
 * Runs the sign-up screen: the user fills in a phone number, a verification code, a password and
 * an optional editYqm field, asks the server to text a code, and submits the registration. Tapping
 * the send control starts a 60-second countdown, and this class receives its ticks through the
 * CountTimerListener callbacks. getCode cancels that countdown early when the request fails.
 * Submission goes through verifyInput, which copies the trimmed inputs into fields that register
 * then sends. A successful registration opens LoginActivity with the phone and password as extras;
 * every other outcome shows a toast.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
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
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends IBaseActivity implements CountTimerListener {

    @BindView(R.id.edit_phone)
    ClearEditText editPhone;//手机号
    @BindView(R.id.phone_parent)
    LinearLayout phoneParent;
    @BindView(R.id.code_phone)
    ClearEditText codePhone;//验证码
    @BindView(R.id.code_parent)
    LinearLayout codeParent;
    @BindView(R.id.code_tv)
    TextView codeTv;//发送验证码
    @BindView(R.id.edit_pass)
    ClearEditText editPass;//密码
    @BindView(R.id.edit_yqm)
    ClearEditText editYqm;//邀请码
    @BindView(R.id.pass_parent)
    LinearLayout passParent;
    @BindView(R.id.yqm_parent)
    LinearLayout yqmParent;
    @BindView(R.id.agree_check)
    ImageView agreeCheck;//同意协议
    /**
     * Created in initData with this activity as its listener; started by the send-code click,
     * cancelled by getCode on a failed send, and stopped in onDestroy.
     */
    private CountTimer countTimer;
    /**
     * Trimmed snapshots of the inputs: verifyInput fills all four and the send-code click
     * refreshes phone. getCode, register and the registration success path read these fields
     * rather than the views.
     */
    private String phone;
    private String code;
    private String pass;
    private String yqm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so any use of it inside the base class's onCreate
        // already sees false.
        whiteStatus=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initData() {
        setTitle("注册");
        countTimer = new CountTimer();
        countTimer.setCountTimerListener(this);
        // The selected state of agreeCheck stands for the agreement tick: it starts ticked,
        // agree_check clicks toggle it, and verifyInput refuses to go on while it is cleared.
        agreeCheck.setSelected(true);
        // Each input copies its focus into its parent layout's selected state, so a parent is
        // selected exactly while its field has focus; the same pattern repeats for the code,
        // password and editYqm fields.
        editPhone.setOnFocusChangeListener(((view, b) -> {
            if (b) {
                phoneParent.setSelected(true);
            } else {
                phoneParent.setSelected(false);
            }
        }));
        codePhone.setOnFocusChangeListener(((view, b) -> {
            if (b) {
                codeParent.setSelected(true);
            } else {
                codeParent.setSelected(false);
            }
        }));
        editPass.setOnFocusChangeListener(((view, b) -> {
            if (b) {
                passParent.setSelected(true);
            } else {
                passParent.setSelected(false);
            }
        }));
        editYqm.setOnFocusChangeListener(((view, b) -> {
            if (b) {
                yqmParent.setSelected(true);
            } else {
                yqmParent.setSelected(false);
            }
        }));
    }

    @OnClick({R.id.register_tv, R.id.code_tv,R.id.agree_check,R.id.agree_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_tv:
                // register runs only after verifyInput passes, because it sends the fields that
                // verifyInput has just filled.
                if (verifyInput()) {
                    register();
                }
                break;
            case R.id.code_tv:
                // Only emptiness of the phone is checked here. The countdown starts and the button
                // is disabled before the request goes out, so a second tap cannot send again while
                // the first is in flight.
                phone = editPhone.getText().toString().trim();
                if (Utils.noEmpty(phone)) {
                    // 60000 ms gives a 60-second wait; mTick relabels the button on each tick and
                    // mFinish re-enables it at the end.
                    countTimer.startCount(60000);
                    codeTv.setEnabled(false);
                    getCode();
                } else {
                    CustomToast.showToast(mContext, "请输入手机号");
                }
                break;
            case R.id.agree_check:
                agreeCheck.setSelected(!agreeCheck.isSelected());
                break;
            case R.id.agree_view:
                Intent intent = new Intent(mContext,AgreementActivity.class);
                intent.putExtra("title","用户协议");
                startActivity(intent);
                break;
        }
    }

    /**
     * Reads all four inputs first, then checks agreement, phone, code and password in that order.
     * Only the first failing check shows a toast, and the result then stays false. The editYqm
     * value is never checked, so it may be empty.
     */
    private boolean verifyInput() {
        phone = editPhone.getText().toString().trim();
        code = codePhone.getText().toString().trim();
        pass = editPass.getText().toString().trim();
        yqm = editYqm.getText().toString().trim();
        boolean valid = false;
        if(!agreeCheck.isSelected()){
            CustomToast.showToast(mContext,"请阅读并同意用户协议");
        }else {
            if (!Utils.noEmpty(phone)) {
                CustomToast.showToast(mContext, "请输入手机号");
            } else if (!Utils.noEmpty(code)) {
                CustomToast.showToast(mContext, "请输入验证码");
            } else if (!Utils.noEmpty(pass)) {
                CustomToast.showToast(mContext, "请输入密码");
            } else {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    public void mTick(long millisUntilFinished) {
        // Integer division truncates: with 59400 ms left the label reads 59 followed by the
        // seconds suffix, and below 1000 ms it reads 0.
        codeTv.setText((millisUntilFinished / 1000) + "秒");
    }

    @Override
    public void mFinish() {
        codeTv.setText("发送");
        codeTv.setEnabled(true);
    }

    /**
     * Same effect as mFinish. getCode uses it to give the button back early after a failed
     * request, once the countdown has been cancelled.
     */
    private void setCodeTv() {
        codeTv.setText("发送");
        codeTv.setEnabled(true);
    }

    private void getCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // A GET to api/sms/send with the phone taken at the send-code click and a fixed sendType
        // of register.
        map.put("sendType", "register");
        map.put("_ajax","1");
        NetHelper.rawGet("api/sms/send", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // Retrofit leaves body null when the HTTP status is not successful, so the
                    // error body is parsed instead and a server message in it still reaches the
                    // user.
                    if (null == body) {
                        body = response.errorBody();
                    }
                    if (null != body) {
                        String str = body.string();
                        JSONObject object = new JSONObject(str);
                        // This local code is the server's result and shadows the verification-code
                        // field. optInt yields 0 when the key is missing, which counts as failure
                        // like any value other than 1.
                        int code = object.optInt("code");
                        // On failure the countdown is cancelled and the button restored so the
                        // user can ask again. The server's msg is shown whether or not the send
                        // succeeded.
                        if (code != 1) {
                            countTimer.cancelCountTimer();
                            setCodeTv();
                        }
                        CustomToast.showToast(RegisterActivity.this, object.optString("msg"));
                    } else {
                        CustomToast.showToast(RegisterActivity.this, "发送失败");
                    }
                } catch (Exception e) {
                    countTimer.cancelCountTimer();
                    setCodeTv();
                    e.printStackTrace();
                    CustomToast.showToast(RegisterActivity.this, "发送失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                countTimer.cancelCountTimer();
                setCodeTv();
                // A ConnectException gets a network-connection message; any other failure gets the
                // generic send-failed one.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(RegisterActivity.this, "网络连接失败");
                } else {
                    CustomToast.showToast(RegisterActivity.this, "发送失败");
                }
            }
        });
    }

    private void register() {
        // Both callbacks dismiss the loading dialog first, so it is closed even when parsing fails
        // afterwards.
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("password", pass);
        // The editYqm value travels under the uid key.
        map.put("uid", yqm);
        map.put("_ajax","1");
        NetHelper.rawPost("api/member/register", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (null == body) {
                        body = response.errorBody();
                    }
                    if (null != body) {
                        String str = body.string();
                        JSONObject object = new JSONObject(str);
                        int code = object.optInt("code");
                        // On code 1 the phone and password go to LoginActivity as extras. If a
                        // LoginActivity is already in the task, CLEAR_TOP finishes everything
                        // above it, this screen included. SINGLE_TOP then hands the intent to that
                        // instance through onNewIntent instead of recreating it.
                        if (code == 1) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("pass", pass);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            // Any other code shows the server's msg and leaves the form filled, so
                            // the user can correct it and submit again.
                            CustomToast.showToast(RegisterActivity.this, object.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(RegisterActivity.this, "注册失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(RegisterActivity.this, "注册失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(RegisterActivity.this, "网络连接失败");
                } else {
                    CustomToast.showToast(RegisterActivity.this, "注册失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further tick or finish reaches this screen's views. The field
        // is kept, since a late reply to the code request still cancels it.
        countTimer.stopCountTimer();
    }
}
