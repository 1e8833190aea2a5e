/*
 * Runs a top-up screen: it lists the coin packages and payment options from the "bean" argument,
 * then turns a click into a purchase. A purchase chains three steps: createOrder posts an order,
 * pay exchanges the returned order_id for an Alipay order string kept in order_str, and doPay runs
 * the blocking Alipay SDK call on a worker thread. That thread hands the result map to handler,
 * which shows the outcome and, on success, opens the success screen and finishes the host
 * activity. Each network call is stored in calls so that onDestroyView can cancel whatever is
 * still in flight.
 */
package com.bellavio.auction.ui.shop;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.BuyBean;
import com.bellavio.auction.bean.PaySucc;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.PaySuccActivity;
import com.bellavio.auction.ui.PayVoucherActivity;
import com.bellavio.auction.ui.mine.CDKeyActivity;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.PayResult;
import com.bellavio.auction.widget.LoadDialog;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 *  充值
 */
public class ShopNewFragment extends BaseFragment {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.pb_tv)
    TextView pBtv;
    @BindView(R.id.login_tv)
    TextView loginTv;
    @BindView(R.id.recycler2)
    RecyclerView recycler2;

    private ShopAdapter adapter;
    private PayAdapter adapter2;
    /**
     * Holds every request enqueued by createOrder and pay; nothing removes entries, so the list
     * grows with each attempt and the initial capacity of 2 is only a starting size.
     */
    private List<Call> calls;
    private BuyBean mBuyBean;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_buynew_coupons;
    }

    @Override
    public void initViews(View root) {
        try {
            // All setup sits in one try block, so a missing argument or an empty money list throws
            // here and the catch silently skips every remaining step.
            mBuyBean = (BuyBean) getArguments().get("bean");
            calls = new ArrayList(2);
            adapter = new ShopAdapter(mContext);
            adapter2 = new PayAdapter(mContext);
            // The first package sets the initial label, e.g. a get_coin of 100 gives "100竞币".
            pBtv.setText(mBuyBean.getMoney().get(0).getGet_coin() + "竞币");
            adapter.setData(mBuyBean.getMoney(), pBtv);
            adapter2.setData(mBuyBean.getPay_info());
            recycler.setLayoutManager(new GridLayoutManager(mContext, 3));
            recycler.setAdapter(adapter);
            recycler2.setLayoutManager(new LinearLayoutManager(mContext));
            recycler2.setAdapter(adapter2);
        } catch (Exception e) {

        }
    }

    @OnClick({R.id.login_tv, R.id.history})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_tv:
                // A click does nothing until adapter.id holds a package id; that id is the only
                // package data sent with the order.
                if (adapter.id != null) {
                    createOrder();
                }
                break;
            case R.id.history:
                startActivity(new Intent(getActivity(), CDKeyActivity.class));
                break;
        }
    }

    /**
     * Posts a single-quantity order for the chosen package and, on code 1, passes data.order_id
     * straight to pay; any other code shows the server's msg.
     */
    private void createOrder() {
        LoadDialog.show(mContext);
        Map<String, Object> createOrderBody = new HashMap<>();
        createOrderBody.put("id", adapter.id);
        createOrderBody.put("num", 1);
        createOrderBody.put("member_id", User.getMemberId());
        createOrderBody.put("terminal", "android");
        createOrderBody.put("order_type", "securities_order");
        Call<ResponseBody> call = NetHelper.rawPost("api/order/createOrder", createOrderBody);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Retrofit leaves body() null for non-2xx responses, so the error body is
                    // parsed instead to still show the server's message.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String bodyStr = body.string();
                        JSONObject obj = new JSONObject(bodyStr);
                        int code = obj.optInt("code");
                        // A code-1 reply without a data object throws a NullPointerException,
                        // which the catch turns into the generic failure toast.
                        if (code == 1) {
                            JSONObject dataObj = obj.optJSONObject("data");
                            String order_id = dataObj.optString("order_id");
                            pay(order_id);
                        } else {
                            CustomToast.showToast(mContext, obj.optString("msg"));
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
                // A connection error gets its own message; every other failure, including
                // timeouts, shows the generic one.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "兑换失败");
                }
            }
        });
    }

    private void startPayVoucherActivity(String order_id) {
        Intent intent = new Intent(mContext, PayVoucherActivity.class);
        intent.putExtra("order_id", order_id);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Cancelling makes pending calls finish through onFailure rather than onResponse; only
        // pay's onFailure checks isCanceled before showing a toast.
        for (Call call : calls) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroyView();
    }

    /**
     * Written on the main thread in pay's callback just before doPay starts the worker thread,
     * which reads it; Thread.start makes the write visible to that thread.
     */
    private String order_str;

    private void pay(String order_id) {
        LoadDialog.show(mContext);
        Map<String, String> payBody = new HashMap<>();
        payBody.put("order_id", order_id);
        // The same calls list and loading dialog are reused, so the dialog is shown again for this
        // second request.
        Call<ResponseBody> call = NetHelper.rawPost("pay/alipay/orderstr", payBody);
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
                        String bodyStr = body.string();
                        JSONObject obj = new JSONObject(bodyStr);
                        int code = obj.optInt("code");
                        if (code == 1) {
                            JSONObject dataObj = obj.optJSONObject("data");
                            // getString, unlike optString, throws when order_str is absent, so a
                            // reply without it ends in the "订单支付失败" toast instead of launching the
                            // SDK.
                            order_str = dataObj.getString("order_str");
                            doPay();
                        } else {
                            CustomToast.showToast(mContext, obj.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "订单支付失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "订单支付失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                // A call cancelled on leaving the screen is no failure to show.
                if (call.isCanceled()) {
                    return;
                }
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "订单支付失败");
                }
            }
        });
    }

    private void doPay() {
        // payV2 blocks until the user leaves the Alipay flow, and the true argument asks the SDK
        // to show its own loading view.
        Runnable payRunnable = () -> {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(getActivity());
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(order_str, true);

            // what = 1 is the only value handleMessage acts on; the result map rides in obj.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the fragment,
     * and the toasts and navigation below run there instead of on the payment thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only the status string "9000" counts as success; every other status,
                    // including null, takes the failure branch.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        // Once the page is gone there is no screen left to move on from.
                        if (getActivity() == null) {
                            break;
                        }
                        startActivity(new Intent(mContext, PaySuccActivity.class));
                        // Forwards the "position" extra from the host activity's intent, or -1
                        // when absent, to whoever listens for PaySucc; it is posted after the
                        // success screen is started and before the host activity finishes.
                        EventBus.getDefault().post(new PaySucc(getActivity().getIntent().getIntExtra("position", -1)));
                        getActivity().finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
