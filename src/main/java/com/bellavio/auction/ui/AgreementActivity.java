/*
 * onCreate sets the layout, and IBaseActivity.setContentView then binds the views and calls
 * initData. initData sends the title to the agreement path, and getContent writes the answer's
 * HTML into contentTv. The Call is kept so that onDestroy can cancel it. AboutUsActivity reuses
 * getContent with its own path and map.
 */
package com.bellavio.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.Utils;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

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
        // This call makes the base class bind contentTv and then run initData, so the request is
        // only sent once the view exists.
        setContentView(R.layout.activity_helpdetail);
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        // A null or empty extra falls back to the default, and the same value is used both as the
        // shown title and as the parameter sent.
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
        // If the answer has no data object, getJSONObject throws. NetHelper catches that and shows
        // failText.
        call = NetHelper.post(mContext, path, map, failText,
                answer -> contentTv.setText(Html.fromHtml(answer.getJSONObject("data").optString("content"))));
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a late answer from writing into a screen that is being destroyed.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
