/*
 * Runs the payment screen for one order. It loads the order details and the member's default
 * shipping address, lets the user pick one of two payment channels and choose or add an address,
 * and on pay first links the address to the order before asking the server for a payload for that
 * channel. The Alipay path runs PayTask on a worker thread and reports back through handler. The
 * WeChat path builds a PayReq from server fields and hands it to iwxapi. Success comes either
 * through that handler or through a local "paysucc" broadcast; both post a PaySucc event carrying
 * the launching intent's "position" extra and then finish.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.PaySucc;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.mine.AddAddressActivity;
import com.bellavio.auction.ui.mine.MineAddressActivity;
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
 * The click handler and the network callbacks share state through the fields order_id, address_id,
 * addressObj, payType and order_str, and every callback updates the bound views directly.
 */
public class PayProductActivity extends IBaseActivity {

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.add_tv)
    TextView addTv;
    @BindView(R.id.orderNum_tv)
    TextView orderNumTv;
    @BindView(R.id.quan_img)
    ImageView quanImg;
    @BindView(R.id.cjj_tv)
    TextView cjjTv;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.yfze_tv)
    TextView yfzeTv;
    @BindView(R.id.check_wx)
    TextView checkWx;
    @BindView(R.id.check_zfb)
    TextView checkZfb;
    @BindView(R.id.pay_tv)
    TextView payTv;
    @BindView(R.id.address_view)
    View addressView;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.phone_tv)
    TextView phoneTv;
    @BindView(R.id.address_tv)
    TextView addressTv;
    /**
     * Read only after the order-address request succeeds. Any value other than 1 routes to wx_pay,
     * so the default 0 matches the WeChat row that initData marks selected.
     */
    private int payType = 0;//0微信，1支付宝
    /**
     * Taken once from the "order_id" intent extra in initData and sent with the order-detail,
     * order-address and both payment-payload requests.
     */
    private String order_id;
    /**
     * Set only when the default-address response carries code 1; setAddress reads it to choose
     * between showing the address card and the add prompt.
     */
    private JSONObject addressObj;
    /**
     * A non-empty value is the precondition for paying and decides whether an address tap opens
     * the list screen or the add screen. It can be set by the default-address load, onNewIntent or
     * onActivityResult, and the latest writer wins.
     */
    private String address_id;

    /**
     * Written by the pay() callback just before doPay starts, then read on the worker thread that
     * calls payV2.
     */
    private String order_str;

    /**
     * The receiver is registered here and stays registered for the activity's whole lifetime until
     * onDestroy, so a "paysucc" local broadcast closes this screen even while it is in the
     * background.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_product);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("paysucc");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void initData() {
        setTitle("支付订单");
        // Pre-selects the WeChat row so the UI agrees with payType's initial 0.
        checkWx.setSelected(true);

        order_id = getIntent().getStringExtra("order_id");

        // Creates iwxapi from the current static WeiXApp.APP_ID, so wx_pay's null check passes
        // without waiting for any server config.
        iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), WeiXApp.APP_ID, true);
        iwxapi.registerApp(WeiXApp.APP_ID);

        // The dialog is shown once for both requests, which run in parallel; only orderDetail's
        // callbacks dismiss it, so its visibility follows the order request alone.
        LoadDialog.show(mContext);
        defaultAdress();
        orderDetail();
    }

    /**
     * Receives an address delivered as a JSON string in the "address" extra and applies it the
     * same way onActivityResult does.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            try {
                String address = intent.getStringExtra("address");
                JSONObject obj = new JSONObject(address);
                // Overwrites any earlier address_id. An empty value here clears the stored one, so
                // the pay button is refused until another address arrives.
                address_id = obj.optString("address_id");

                if (Utils.noEmpty(address_id)) {
                    addressView.setVisibility(View.VISIBLE);
                    addTv.setVisibility(View.GONE);

                    String name = obj.optString("name");
                    nameTv.setText("收件人：" + name);

                    phoneTv.setText(obj.optString("phone"));

                    String address_details = obj.optString("address");
                    addressTv.setText("收货地址：" + address_details);
                } else {
                    addTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                CustomToast.showToast(mContext, "设置收货地址失败");
            }
        }
    }

    /**
     * 获取默认地址
     */
    private void defaultAdress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());

        NetHelper.rawPost("api/address/getdefault", map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            ResponseBody body = response.body();
                            // Falls back to the error body so a JSON error reply from the server
                            // is still parsed instead of being dropped.
                            if (body == null) {
                                body = response.errorBody();
                            }
                            if (body != null) {
                                String result = body.string();
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                if (code == 1) {
                                    addressObj = jsonObject.optJSONObject("data");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block so it also runs when parsing throws. In that
                        // case addressObj stays null and the add prompt appears.
                        setAddress();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        setAddress();
                    }
                });
    }

    /**
     * 设置地址
     */
    private void setAddress() {
        try {
            if (addressObj != null) {
                addressView.setVisibility(View.VISIBLE);
                address_id = addressObj.optString("address_id");

                String name = addressObj.optString("name");
                nameTv.setText("收件人：" + name);

                phoneTv.setText(addressObj.optString("phone"));

                String address_details = addressObj.optString("address");
                addressTv.setText("收货地址：" + address_details);
            } else {
                addTv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取订单详情
     */
    private void orderDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);

        NetHelper.rawPost("api/order/orderDetails", map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Dismissed first, before any parsing, so the dialog closes even if
                            // the parsing below throws.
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
                                    setInfo(jsonObject.optJSONObject("data"));
                                } else {
                                    CustomToast.showToast(mContext, jsonObject.optString("msg"));
                                }
                            } else {
                                CustomToast.showToast(mContext, "获取订单详情失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomToast.showToast(mContext, "获取订单详情失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        LoadDialog.dismiss(mContext);
                        if (throwable instanceof ConnectException) {
                            CustomToast.showToast(mContext, "网络连接失败");
                        } else {
                            CustomToast.showToast(mContext, "获取订单详情失败");
                        }
                    }
                });
    }

    /**
     * 获取微信配置
     */
    private void getWxConfig() {
        HashMap<String, String> map = new HashMap<>();
        NetHelper.rawPost("api/wx/getwxconfig", map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            ResponseBody body = response.body();
                            if (body == null) {
                                body = response.errorBody();
                            }
                            if (body != null) {
                                String result = body.string();
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                if (code == 1) {
                                    // optJSONObject returns null when "data" is absent, and the
                                    // following call then throws into the catch, which only logs.
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    String appId = data.optString("app_id");
                                    String app_secret = data.optString("app_secret");
                                    if (Utils.noEmpty(appId) && Utils.noEmpty(app_secret)) {
                                        WeiXApp.APP_ID = appId;
                                        WeiXApp.APP_SECRET = app_secret;

                                        iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), appId, true);
                                        iwxapi.registerApp(appId);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        if (throwable instanceof ConnectException) {
                            CustomToast.showToast(mContext, "网络连接失败");
                        }
                    }
                });
    }

    /**
     * Writes order fields into the views. Missing keys become empty strings through optString, and
     * pay_amount is shown both as the unit price and as the total due.
     */
    private void setInfo(JSONObject obj) throws Exception {
        orderNumTv.setText("订单编号：" + obj.optString("order_sn"));
        // Glide loads the order thumbnail into quanImg asynchronously; an empty URL simply leaves
        // the image unloaded.
        Glide.with(mContext).load(obj.optString("thumb")).into(quanImg);
        titleTv.setText(obj.optString("title"));
        cjjTv.setText(obj.optString("pay_amount"));
        numTv.setText("x" + obj.optString("num"));
        yfzeTv.setText(obj.optString("pay_amount"));
    }

    /**
     * The card and the add prompt share one action. Both pass flag=true and this class's name to
     * the address screens and use request code 100, though onActivityResult only checks the result
     * code.
     */
    @OnClick({R.id.add_tv, R.id.weix_view, R.id.zhifb_view, R.id.pay_tv, R.id.address_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_tv:
            case R.id.address_view://添加收货地址
                // With an address already chosen the user goes to the list to switch addresses;
                // otherwise straight to the add form.
                if (Utils.noEmpty(address_id)) {
                    Intent intent = new Intent(mContext, MineAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", "com.bellavio.auction.ui.PayProductActivity");
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(mContext, AddAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", "com.bellavio.auction.ui.PayProductActivity");
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.weix_view://微信支付
                payType = 0;
                checkWx.setSelected(true);
                checkZfb.setSelected(false);
                break;
            case R.id.zhifb_view://支付宝支付
                payType = 1;
                checkWx.setSelected(false);
                checkZfb.setSelected(true);
                break;
            case R.id.pay_tv://支付
                // Paying without an address_id never reaches the server; it only shows the prompt
                // to add one.
                if (Utils.noEmpty(address_id)) {
                    orderAddress();
                } else {
                    CustomToast.showToast(mContext, "请添加收货地址");
                }
                break;
        }
    }

    /**
     * 关联订单和地址
     */
    private void orderAddress() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("address_id", address_id);
        map.put("order_id", order_id);

        NetHelper.rawPost("api/address/orderAddress", map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            ResponseBody body = response.body();
                            if (body == null) {
                                body = response.errorBody();
                            }
                            if (body != null) {
                                String result = body.string();
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                // payType is read at response time, so a channel switched while
                                // this request is in flight decides which path runs.
                                if (code == 1) {
                                    //支付
                                    if (payType == 1) {
                                        pay();
                                    } else {
                                        wx_pay();
                                    }
                                } else {
                                    LoadDialog.dismiss(mContext);
                                    CustomToast.showToast(mContext, "支付失败");
                                }
                            } else {
                                LoadDialog.dismiss(mContext);
                                CustomToast.showToast(mContext, "支付失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LoadDialog.dismiss(mContext);
                            CustomToast.showToast(mContext, "支付失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        LoadDialog.dismiss(mContext);
                        if (throwable instanceof ConnectException) {
                            CustomToast.showToast(mContext, "网络连接失败");
                        } else {
                            CustomToast.showToast(mContext, "支付失败");
                        }
                    }
                });
    }

    /**
     * 支付宝支付
     */
    private void pay() {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        NetHelper.rawPost("pay/alipay/orderstr", map)
                .enqueue(new Callback<ResponseBody>() {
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
                                    // getString, unlike optString, throws when "order_str" is
                                    // missing; that case goes to the catch, and doPay is not
                                    // called.
                                    order_str = data.getString("order_str");
                                    doPay();
                                } else {
                                    // A code other than 1 shows the server's "msg"; the other
                                    // failures fall back to a fixed text.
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
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        LoadDialog.dismiss(mContext);
                        if (throwable instanceof ConnectException) {
                            CustomToast.showToast(mContext, "网络连接失败");
                        } else {
                            CustomToast.showToast(mContext, "订单支付失败");
                        }
                    }
                });
    }

    /**
     * 微信支付
     */
    private void wx_pay() {
        // Returns before any request when iwxapi is null.
        if (iwxapi == null) {
            CustomToast.showToast(mContext, "获取微信信息失败");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        NetHelper.rawGet("pay/wxpay/orderStr", map)
                .enqueue(new Callback<ResponseBody>() {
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
                                    // The whole "data" object is passed on; doWx_Pay reads seven
                                    // keys from it.
                                    doWx_Pay(data);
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
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        LoadDialog.dismiss(mContext);
                        if (throwable instanceof ConnectException) {
                            CustomToast.showToast(mContext, "网络连接失败");
                        } else {
                            CustomToast.showToast(mContext, "订单支付失败");
                        }
                    }
                });
    }

    /**
     * payV2 blocks until the payment app returns, so it runs on a new thread. Its result map goes
     * to handler as message what=1 so the outcome is handled on the main thread.
     */
    private void doPay() {
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(this);
            Map<String, String> result = alipay.payV2(order_str, true);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built in a field initializer while the activity is constructed on the main thread, so
     * messages from the pay thread are handled on the main looper, where touching views and
     * starting activities is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what=1 is handled, which is the only code doPay sends.
            if (1 == msg.what) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // PayResult wraps the raw map from payV2, and the status is compared as a string
                // through TextUtils.equals, so a null status counts as failure.
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    paySucc();
                } else {
                    Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Created in initData and possibly replaced by getWxConfig. doWx_Pay's worker thread reads
     * whichever instance is current when it runs.
     */
    private IWXAPI iwxapi;

    /**
     * Copies appid, partnerid, prepayid, package, noncestr, timestamp and sign from the server
     * data into a PayReq and sends it from a new thread. The payment result is not handled in this
     * method; apart from the Alipay handler, this class learns of success only through the
     * "paysucc" broadcast.
     */
    private void doWx_Pay(JSONObject pay) {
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
                iwxapi.sendReq(request);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 50 with data counts as an address choice; cancelling or any other code
        // leaves the current address untouched.
        if (resultCode == 50 && data != null) {
            try {
                String address = data.getStringExtra("address");
                JSONObject obj = new JSONObject(address);
                // As in onNewIntent, an empty address_id here replaces the stored one and shows
                // the add prompt.
                address_id = obj.optString("address_id");

                if (Utils.noEmpty(address_id)) {
                    addressView.setVisibility(View.VISIBLE);
                    addTv.setVisibility(View.GONE);

                    String name = obj.optString("name");
                    nameTv.setText("收件人：" + name);

                    phoneTv.setText(obj.optString("phone"));

                    String address_details = obj.optString("address");
                    addressTv.setText("收货地址：" + address_details);
                } else {
                    addTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                CustomToast.showToast(mContext, "设置收货地址失败");
            }
        }
    }

    /**
     * Kept as fields so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    private LocalBroadcastManager localBroadcastManager;
    private MyBroadcastReceiver broadcastReceiver;

    /**
     * An inner class, so it can read this activity's intent and finish it. Unlike paySucc it shows
     * no toast and opens no success screen.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("paysucc".equals(action)) {
                //支付成功
                EventBus.getDefault().post(new PaySucc(getIntent().getIntExtra("position", -1)));
                finish();
            }
        }
    }

    /**
     * Reached only from the Alipay handler on status 9000. It opens PaySuccActivity, notifies
     * EventBus subscribers with the list position, and closes this screen.
     */
    private void paySucc() {
        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(mContext, PaySuccActivity.class));
        //支付成功
        EventBus.getDefault().post(new PaySucc(getIntent().getIntExtra("position", -1)));
        finish();
    }

    /**
     * Pairs with the registration in onCreate so the local broadcast manager no longer holds this
     * receiver after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }
}
