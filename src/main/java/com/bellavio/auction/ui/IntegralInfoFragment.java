/*
 * Fetches the score detail records for the logged-in member and lists them, with an empty-state
 * view that offers a retry. The type argument from newInstance is sent only when it is not empty.
 * Every fetch shows a loading dialog, which is dismissed on every outcome, and then shows a server
 * message or an error as needed. The request in flight is kept so onDestroyView can cancel it, and
 * the failure of a cancelled request stays silent.
 */
package com.bellavio.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.LoadDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntegralInfoFragment extends BaseFragment {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.toast_view)
    View toastView;
    /**
     * Holds only the latest request, since a retry overwrites it, so onDestroyView cancels only
     * the most recent fetch.
     */
    private Call call;
    private String type;
    private IntegralInfoAdapter adapter;

    /**
     * type travels in the arguments bundle, which Android restores when it re-creates the
     * fragment.
     */
    public static IntegralInfoFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type",type);
        IntegralInfoFragment fragment = new IntegralInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // If there are no arguments, type stays null, which is treated like empty: no type
        // parameter is sent.
        if(arguments!=null){
            type=arguments.getString("type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_integral_info;
    }

    @Override
    public void initViews(View root) {
        adapter=new IntegralInfoAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // The divider is one scaled unit tall. It is drawn above the first row but not after the
        // last.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color)) // color in resource
                .thickness(AutoUtils.getPercentHeightSize(1))
                .firstLineVisible(true)
                .lastLineVisible(false)
                .create());
        recycler.setAdapter(adapter);
        getInfo();
    }

    private void getInfo() {
        // The dialog opens before the request is made, and both callbacks dismiss it.
        LoadDialog.show(mContext);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("member_id",User.getMemberId());
        if(Utils.noEmpty(type))
        hashMap.put("type",type);
        call = NetHelper.rawGet("api/score/detail", hashMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if(body==null){
                        body=response.errorBody();
                    }
                    if (body != null) {
                        String json = body.string();
                        JSONObject msg = new JSONObject(json);
                        int code = msg.optInt("code");
                        // Code 1 hands the data array to the adapter; any other code shows the
                        // server's msg text.
                        if (code == 1) {
                            JSONArray jsonArray=msg.optJSONArray("data");
                            adapter.setData(jsonArray);
                        }else {
                            CustomToast.showToast(mContext, msg.optString("msg"));
                        }
                    }else {
                        CustomToast.showToast(mContext, "获取积分明细失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取积分明细失败");
                }
                // After success or a handled error, the empty view is set from the adapter's
                // current row count. Rows from an earlier load still count.
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The dialog is dismissed before the cancel check so that it does not stay open
                // after a cancel.
                LoadDialog.dismiss(mContext);
                // A call cancelled on leaving the screen is no failure to show.
                if (call.isCanceled()) {
                    return;
                }
                showToast();
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }else {
                    CustomToast.showToast(mContext, "获取积分明细失败");
                }
            }
        });
    }

    /**
     * The null check covers a callback that runs after the views are unbound. With zero rows the
     * empty view is shown; otherwise it is hidden.
     */
    private void showToast(){
        if(toastView!=null) {
            int count = adapter.getItemCount();
            if (count > 0) {
                toastView.setVisibility(View.GONE);
            } else {
                toastView.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.refresh_tv)
    public void onClick(View view) {
        // Starts a new fetch; the call field now points to this new request.
        getInfo();
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super makes the pending callback see isCanceled and return early
        // without updating the UI.
        if(call!=null)
            call.cancel();
        super.onDestroyView();
    }
}
