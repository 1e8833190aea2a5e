/*
 * Shows an order fetched by order_id and lets the user pay it through one of two channels.
 * initData reads the order_id extra and calls payOrder, whose callback fills the order views and
 * reveals pay_tv only when the server returns code 1. Tapping pay_tv branches on payType: 1
 * fetches a signed order string and passes it to the Alipay PayTask on a worker thread, whose
 * result returns to handler on the main thread; any other value fetches signed fields and sends a
 * WeChat PayReq through iwxapi. On success the activity posts a PaySucc with the caller's position
 * extra and finishes.
 */
package com.bellavio.auction.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.PaySucc;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.PayResult;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.wxapi.WeiXApp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * describe：支付订单
 */
public class PayVoucherActivity extends IBaseActivity {
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.zdou_tv)
    TextView zdouTv;
    @BindView(R.id.type_tv)
    TextView typeTv;
    @BindView(R.id.sfkuan_tv)
    TextView sfkuanTv;
    @BindView(R.id.check_zfb)
    TextView checkZfb;
    @BindView(R.id.check_wx)
    TextView checkWx;
    @BindView(R.id.pay_tv)
    TextView payTv;
    /**
     * Selected channel: 1 means the PayTask path and any other value the PayReq path. It starts at
     * 0 to match the check_wx indicator that initData selects.
     */
    private int payType = 0;
    /**
     * order_id comes from the launching intent and goes into every request map. order_str carries
     * the server's signed string from pay's callback to doPay's worker thread.
     */
    private String order_id,order_str;
    private LocalBroadcastManager localBroadcastManager;
    private MyBroadcastReceiver broadcastReceiver;
    /**
     * Built in initData from WeiXApp.APP_ID; onClick refuses the PayReq path while it is null.
     */
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_voucher);
        // The receiver is registered here and unregistered in onDestroy, so it hears "paysucc"
        // broadcasts through the local manager only while this activity exists.
        localBroadcastManager=LocalBroadcastManager.getInstance(this);
        broadcastReceiver=new MyBroadcastReceiver();
        IntentFilter intentFilter=new IntentFilter("paysucc");
        localBroadcastManager.registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    public void initData() {
        setTitle("支付订单");
        // Mirrors payType's initial value of 0, so the selected row and the channel actually used
        // agree before any tap.
        checkWx.setSelected(true);
        iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(),
                WeiXApp.APP_ID, true);
        iwxapi.registerApp(WeiXApp.APP_ID);
        // A missing extra leaves order_id null, and that null is still put into each request map
        // below.
        order_id=getIntent().getStringExtra("order_id");
        typeTv.setText(User.getVirtual_name());
        // Requests the order as soon as the screen is set up. pay_tv is made visible only by this
        // call's success branch.
        payOrder();
    }

    private void payOrder(){
       // Shown before the request is queued and dismissed in both callbacks, so it closes even
       // when parsing throws.
       LoadDialog.show(mContext);
        HashMap<String,String> map=new HashMap<>();
        map.put("order_id",order_id);
        NetHelper.rawPost("api/order/payOrder",map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    // Retrofit leaves body() null for a non-2xx reply, so the error body is read
                    // and parsed the same way; a JSON error reply then shows the server's own msg.
                    if (responseBody == null) {
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String body = responseBody.string();
                        JSONObject jsonObject = new JSONObject(body);
                        // optInt returns 0 for a missing or non-numeric code, so a malformed reply
                        // takes the msg branch instead of throwing.
                        if (jsonObject.optInt("code") == 1) {
                            payTv.setVisibility(View.VISIBLE);
                            setOrderInfo(jsonObject.optJSONObject("data"));
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取支付订单失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取支付订单失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                // Only an unreachable server gets the network message; timeouts and other failures
                // share the generic fetch-failure text.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取支付订单失败");
                }
            }
        });
    }
    private void getWxConfig(){
        HashMap<String,String> map=new HashMap<>();
        NetHelper.rawPost("api/wx/getwxconfig",map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String body = responseBody.string();
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String appId=data.optString("app_id");
                            String app_secret=data.optString("app_secret");
                            if (Utils.noEmpty(appId)&&Utils.noEmpty(app_secret)){
                                WeiXApp.APP_ID=appId;
                                WeiXApp.APP_SECRET=app_secret;
                                iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(),
                                        appId, true);
                                iwxapi.registerApp(appId);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    /**
     * Asks the server for a signed order string for order_id; on code 1 it stores the string and
     * starts doPay, otherwise the dialog is dismissed and a message is shown.
     */
    private void pay(){
        LoadDialog.show(mContext);
        HashMap<String,String> map=new HashMap<>();
        map.put("order_id",order_id);
        NetHelper.rawPost("pay/alipay/orderstr",map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String body = responseBody.string();
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                             // If data is missing, jsonObject1 is null; if order_str is missing,
                             // getString throws. Both are caught below and reported as a failed
                             // payment, so PayTask is never started.
                             order_str = jsonObject1.getString("order_str");
                            doPay();
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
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
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "订单支付失败");
                }
            }
        });
    }

    /**
     * Fetches the signed payment fields for order_id with a GET and, on code 1, passes the data
     * object to doWx_Pay.
     */
    private void wx_pay(){
        HashMap<String,String> map=new HashMap<>();
        map.put("order_id",order_id);
        NetHelper.rawGet("pay/wxpay/orderStr",map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String body = responseBody.string();
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                            doWx_Pay(jsonObject1);
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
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
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "订单支付失败");
                }
            }
        });
    }

    /**
     * Copies the server's lowercase keys one to one into PayReq fields. The reply must therefore
     * carry appid, partnerid, prepayid, package, noncestr, timestamp and sign, and a missing key
     * goes unreported here.
     */
    private void doWx_Pay(final JSONObject pay) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = pay.optString("appid");
                request.partnerId = pay.optString("partnerid");
                request.prepayId = pay.optString("prepayid");
                request.packageValue = pay.optString("package");
                request.nonceStr = pay.optString("noncestr");
                request.timeStamp = pay.optString("timestamp");
                request.sign = pay.optString("sign");
                // Only the request is sent from here; this screen's other success path is the
                // "paysucc" broadcast handled by MyBroadcastReceiver.
                iwxapi.sendReq(request);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Fills the order views from payOrder's data object. price and total_amount get a currency
     * sign, and num gets an "x" prefix.
     */
    private void setOrderInfo(JSONObject jsonObject){
        titleTv.setText(jsonObject.optString("title"));
        priceTv.setText("￥"+jsonObject.optString("price"));
        sfkuanTv.setText("￥"+jsonObject.optString("total_amount"));
        String num=jsonObject.optString("num");
        numTv.setText("x"+num);
        String coin=jsonObject.optString("coin");
        // zdouTv shows the result of Utils.mul called with num, coin and 0, using the same num
        // string shown in numTv.
        zdouTv.setText(Utils.mul(num,coin,0));
    }

    /**
     * payV2 is called on a new thread rather than the main thread. Its result map is sent to
     * handler with what = 1, and the main thread then decides success or failure.
     */
    private void doPay(){
        Runnable payRunnable=()->{
            PayTask alipay = new PayTask(PayVoucherActivity.this);
            Map<String, String> result = alipay.payV2(order_str, true);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            // sendMessage moves the result from the worker thread to handler, so the toasts and
            // startActivity calls run on the main thread.
            handler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created while the activity is constructed on the main thread with no Looper argument, so it
     * binds to that looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The cast is valid because doPay is the only sender and always sends with
                    // what = 1 and the payV2 map as obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        // Opens the success screen, posts PaySucc with the launching intent's
                        // position extra (-1 when absent), then closes this screen.
                        startActivity(new Intent(mContext,PaySuccActivity.class));
                        EventBus.getDefault().post(new PaySucc(getIntent().getIntExtra("position",-1)));
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The two channel rows only switch payType and their check indicators; nothing is sent to the
     * server until pay_tv is tapped.
     */
    @OnClick({R.id.zhifb_view, R.id.weix_view, R.id.pay_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zhifb_view:
                payType = 1;
                checkZfb.setSelected(true);
                checkWx.setSelected(false);
                break;
            case R.id.weix_view:
                payType = 0;
                checkWx.setSelected(true);
                checkZfb.setSelected(false);
                break;
            case R.id.pay_tv:
                if (payType==1){
                    pay();
                }else{
                    // Only the PayReq path needs the client object; the PayTask path builds its
                    // own PayTask in doPay.
                    if (iwxapi==null){
                        CustomToast.showToast(mContext, "获取微信信息失败");
                        return;
                    }
                    wx_pay();
                }
                break;
        }
    }

    /**
     * Success path that does not go through handler: it posts the same PaySucc event and finishes,
     * but does not open PaySuccActivity.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if ("paysucc".equals(action)){
                EventBus.getDefault().post(new PaySucc(getIntent().getIntExtra("position",-1)));
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; otherwise the local manager would still hold this
        // receiver, and through it the finished activity.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }
}
