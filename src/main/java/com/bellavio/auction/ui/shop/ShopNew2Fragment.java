/*
 * Loads the member's points balance and a list of exchangeable items, then exchanges the selected
 * item for points in two chained requests. scorecenter runs at start, writes the balance into a
 * TextView handed in through setTextview, and fills a two-column grid. createOrder makes a
 * one-unit exchange order for adapter.id and, on success, passes the returned order id to
 * scorePay. A successful scorePay opens the success screen, posts a PaySucc event with the host
 * activity's "position" extra, and finishes the host activity. Each request is recorded in calls
 * and cancelled in onDestroyView, and every onFailure returns quietly for cancelled calls.
 */
package com.bellavio.auction.ui.shop;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.BuyBean;
import com.bellavio.auction.bean.PaySucc;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.PaySuccActivity;
import com.bellavio.auction.ui.PayVoucherActivity;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.widget.LoadDialog;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopNew2Fragment extends BaseFragment {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.login_tv)
    TextView loginTv;
    private Shop2Adapter adapter;
    /**
     * Balance label owned by the host. It must be set through setTextview before scorecenter's
     * response arrives; otherwise setText throws inside the try and the failure toast is shown.
     */
    private TextView mtv;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_buynew2_coupons;
    }

    public void setTextview(TextView tv) {
        mtv = tv;
    }

    /**
     * Collects every request started here so onDestroyView can cancel them. Nothing is removed
     * after a call completes.
     */
    private List<Call> calls;

    @Override
    public void initViews(View view) {
        // Created before scorecenter adds the first call to it.
        calls = new ArrayList<>(3);
        adapter = new Shop2Adapter(mContext);
        // Items are laid out in two columns.
        recycler.setLayoutManager(new GridLayoutManager(mContext, 2));
        recycler.setAdapter(adapter);
        scorecenter();
    }

    @OnClick({R.id.login_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_tv:
                // Nothing happens until adapter.id is non-null, since createOrder sends that id.
                if (adapter.id != null) {
                    createOrder();
                }

                break;

        }
    }

    private void scorecenter() {
        // Without a login, startLogin is called, nothing is requested and the grid stays empty.
        if (!User.isLogin()) {
            startLogin();
        } else {
            LoadDialog.show(mContext);
            HashMap<String, String> map = new HashMap<>();
            // Only the member id is sent to fetch the balance and the items.
            map.put("member_id", User.getMemberId());
            Call<ResponseBody> call = NetHelper.rawPost("api/Securities/scorecenter", map);
            calls.add(call);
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
                                JSONObject data = jsonObject.optJSONObject("data");
                                Gson gson = new Gson();
                                // Gson maps the data object into BuyBean, which carries the score
                                // and the item list.
                                BuyBean buyBean = gson.fromJson(data.toString(), BuyBean.class);
                                List<BuyBean.Money> moneys = buyBean.getMoney();
                                // The label shows the score, then a newline and a caption.
                                mtv.setText(buyBean.getScore() + "\n可用积分");
                                if (moneys != null && moneys.size() > 0) {
                                    // The first item is checked before the list is handed over, so
                                    // a new list has a default selection. An empty or absent list
                                    // leaves the adapter untouched.
                                    buyBean.getMoney().get(0).setCheck(true);
                                    adapter.setData(buyBean.getMoney());
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // The server's msg text is shown when code is not 1.
                                CustomToast.showToast(mContext, jsonObject.optString("msg"));
                            }
                        } else {
                            CustomToast.showToast(mContext, "兑换失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomToast.showToast(mContext, "兑换失败");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LoadDialog.dismiss(mContext);
                    // A call cancelled on leaving the page is no failed exchange.
                    if (call.isCanceled()) {
                        return;
                    }
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    } else {
                        CustomToast.showToast(mContext, "兑换失败");
                    }
                }
            });
        }
    }

    private void scorePay(final String s) {
        // Pays the order created by createOrder with points, sending the order id together with
        // the member id and token.
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", s);
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        Call<ResponseBody> call = NetHelper.rawPost("pay/scorepay", map);
        calls.add(call);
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
                        if (jsonObject.optInt("code") == 1) {
                            // On success, the success screen receives the same order id under the
                            // "order_id" extra.
                            Intent intent = new Intent(mContext, PaySuccActivity.class);
                            intent.putExtra("order_id", s);
                            startActivity(intent);
                            // The event carries the host activity's "position" extra, or -1 when
                            // it is absent. It is posted before the host activity finishes.
                            EventBus.getDefault().post(new PaySucc(getActivity().getIntent()
                                    .getIntExtra("position", -1)));
                            getActivity().finish();
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "兑换失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "兑换失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                // A call cancelled on leaving the page is no failed exchange.
                if (call.isCanceled()) {
                    return;
                }
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "兑换失败");
                }
            }
        });
    }

    private void createOrder() {
        if (!User.isLogin()) {
            startLogin();
        } else {
            LoadDialog.show(mContext);
            HashMap<String, String> map = new HashMap<>();
            // Exactly one unit of the item identified by adapter.id is ordered, with the
            // exchange_order type.
            map.put("id", adapter.id);
            map.put("num", "1");
            map.put("member_id", User.getMemberId());
            map.put("terminal", "android");

            map.put("order_type", "exchange_order");
            Call<ResponseBody> call = NetHelper.rawPost("api/order/createOrder", map);
            calls.add(call);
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
                            if (jsonObject.optInt("code") == 1) {
                                String order_id = jsonObject.optJSONObject("data").optString("order_id");
                                // The loading dialog was already dismissed above, and scorePay
                                // does not show it again while it pays.
                                scorePay(order_id);
                            } else {
                                CustomToast.showToast(mContext, jsonObject.optString("msg"));
                            }
                        } else {
                            CustomToast.showToast(mContext, "兑换失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomToast.showToast(mContext, "兑换失败");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LoadDialog.dismiss(mContext);
                    // A call cancelled on leaving the page is no failed exchange.
                    if (call.isCanceled()) {
                        return;
                    }
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    } else {
                        CustomToast.showToast(mContext, "兑换失败");
                    }
                }
            });
        }
    }

    private void startPayVoucherActivity(String order_id) {
        Intent intent = new Intent(mContext, PayVoucherActivity.class);
        intent.putExtra("order_id", order_id);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Cancels each recorded call. Their onFailure handlers see isCanceled and return without a
        // toast.
        for (Call call : calls) {
            if (null != call) {
                call.cancel();
            }
        }
        super.onDestroyView();
    }
}
