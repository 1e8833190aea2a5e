/*
 * Redeems a CDKEY. The text typed in editText is posted with the member id, and on code 1 the
 * screen closes; for every parsed reply the server's msg is shown. Only the latest request is held
 * in call, and onDestroy cancels it.
 */
package com.bellavio.auction.ui.mine;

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

public class CDKeyActivity extends IBaseActivity {

    @BindView(R.id.editText)
    EditText editText;
    /**
     * Holds only the most recent request; a second tap replaces it, so onDestroy cancels only that
     * one.
     */
    private Call call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdkey);
    }

    @Override
    public void initData() {
        setTitle("CDKEY兑换");
    }

    /**
     * The parameter carries the CDKEY text from onClick and is sent as cdkname; the member id
     * itself comes from User.
     */
    private void getHelp(String member_id) {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("cdkname", member_id);

        call = NetHelper.rawPost("api/Securities/cdkchange", map);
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
                        if (code == 1) {
                            // finish runs before the toast, so the server's msg still appears as
                            // the screen closes.
                            finish();
                        }
                        CustomToast.showToast(mContext, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取关于我们失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取关于我们失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.textView4)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textView4:
                // The text is used as typed, without the trim applied to inputs on the other
                // screens.
                String member_id = editText.getText().toString();
                if (Utils.noEmpty(member_id)) {
                    getHelp(member_id);
                } else {
                    CustomToast.showToast(mContext, "请填写CDKEY编码");
                }
                break;
        }
    }
}
