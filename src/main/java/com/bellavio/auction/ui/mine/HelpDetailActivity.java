/*
 * Shows one help article. The title and id come from the launching intent, and the id is posted to
 * api/help/helpList. The HTML content in the response is rendered into contentTv. Every failure
 * path ends in a toast: the server's msg, a connection-failure message or a generic help-loading
 * failure. onDestroy cancels the pending request.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.widget.LoadDialog;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpDetailActivity extends IBaseActivity {
    @BindView(R.id.content_tv)
    TextView contentTv;

    private Call call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpdetail);
    }

    @Override
    public void initData() {
        // Both extras are read as strings; a missing id is put into the request map as null.
        String title = getIntent().getStringExtra("title");
        String id = getIntent().getStringExtra("id");
        setTitle(title);
        getHelpDetail(id);
    }


    private void getHelpDetail(String helpId) {
        // The dialog opens here and is closed first in both callbacks, so every outcome dismisses
        // it.
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("help_id", helpId);
        call = NetHelper.rawPost("api/help/helpList", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    // For a non-2xx status the error body is parsed so the server's msg can still
                    // be shown.
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String value = responseBody.string();
                        JSONObject jsonObject = new JSONObject(value);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // On code 1, data must be an object whose content field holds HTML,
                            // which Html.fromHtml turns into styled text. If data is absent, the
                            // exception path shows the failure toast.
                            JSONObject object = jsonObject.optJSONObject("data");
                            contentTv.setText(Html.fromHtml(object.optString("content")));
                        } else {
                            // Any other code shows the server's msg text unchanged.
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取新手帮助失败");
                    }
                } catch (Exception e) {
                    // JSON errors and IO errors from reading the body both end here, so the user
                    // always sees a failure message.
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取新手帮助失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                // A ConnectException gets the connection-failure toast; any other error gets the
                // help-loading failure toast.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取新手帮助失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // call is null only if getHelpDetail never ran.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
