/*
 * A feedback form that checks the phone and feedback fields are filled in, then posts them with
 * the member id to "api/member/feedback_add". A reply with code 1 closes the screen; any other
 * reply shows the server's "msg" or a generic failure toast. The pending request is cancelled in
 * onDestroy, and onFailure stays silent for a cancelled call.
 */
package com.bellavio.auction.ui;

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
import com.bellavio.auction.widget.LoadDialog;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户反馈
 */
public class FkActivity extends IBaseActivity {
    @BindView(R.id.yijian)
    EditText yijian;
    @BindView(R.id.phone)
    EditText phone;
    /**
     * Holds the latest feedback request, so a second tap replaces the reference to the first.
     */
    private Call call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fk);
    }

    @Override
    public void initData() {
        setTitle("用户反馈");
    }

    @OnClick({R.id.pay_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_tv:
                getHelp();
                break;
            default:
                break;
        }
    }

    private void getHelp() {
        String phoneText = phone.getText().toString();
        String feedback = yijian.getText().toString();
        // Phone is checked before feedback, so only one toast appears per tap; the phone is
        // checked only for being non-empty, not for format.
        if (!Utils.noEmpty(phoneText)) {
            CustomToast.showToast(mContext, "请填写手机号");
            return;
        }
        if (!Utils.noEmpty(feedback)) {
            CustomToast.showToast(mContext, "请填写反馈意见");
            return;
        }
        // The dialog is dismissed in both callbacks.
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("phone", phoneText);
        map.put("text", feedback);
        call = NetHelper.rawPost("api/member/feedback_add", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        // Falls back to the error body so a JSON reply sent with a non-2xx status
                        // still yields its msg.
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String s = responseBody.string();
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // Success closes the screen without a toast.
                            finish();
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                // A call cancelled on leaving the screen is no failure to show.
                if (call.isCanceled()) {
                    return;
                }
                // A connection failure gets its own message; every other failure gets the generic
                // one.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here triggers onFailure with a cancelled call, which the check there keeps
        // silent.
        if (call != null) call.cancel();
        super.onDestroy();
    }
}
