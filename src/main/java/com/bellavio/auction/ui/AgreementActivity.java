package com.bellavio.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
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
 * Shows the agreement the "title" extra names; without one, the auction agreement.
 */
public class AgreementActivity extends IBaseActivity {

    @BindView(R.id.content_tv)
    TextView contentTv;
    private Call<ResponseBody> call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpdetail);
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        if (!Utils.noEmpty(title)) {
            title = "竞拍协议";
        }
        setTitle(title);
        HashMap<String, String> map = new HashMap<>();
        map.put("title", title);
        getContent("api/config/agreement", map, "获取协议失败");
    }

    /** Shows data.content (HTML) of the answer; failText when there is none. */
    protected void getContent(String path, HashMap<String, String> map, String failText) {
        LoadDialog.show(mContext);
        call = NetHelper.rawPost(path, map);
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
                        JSONObject jsonObject = new JSONObject(body.string());
                        if (jsonObject.optInt("code") == 1) {
                            contentTv.setText(Html.fromHtml(jsonObject.getJSONObject("data").optString("content")));
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, failText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, failText);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, failText);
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
}
