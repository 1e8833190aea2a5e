/*
 * Runs the checkout screen for one auction product. It shows the product details passed in the
 * launching intent, loads a shipping address and lets the user change it, and pays through WeChat
 * or Alipay. Paying is a chain of asynchronous calls: createOrder asks the server for an order id,
 * and then, depending on payType, either wx_pay fetches signed WeChat parameters for doWx_Pay, or
 * pay fetches an Alipay order string for doPay. The Alipay result comes back through handler,
 * which calls paySucc on success. The calls in that chain are kept in callList so onDestroy can
 * cancel them.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.bellavio.auction.utils.SysConstant;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.wxapi.WeiXApp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

/**
 * 支付
 */
public class PayProductCJGActivity extends IBaseActivity {
    @BindView(R.id.quan_img)
    ImageView quanImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.cjj_tv)
    TextView cjjTv;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.scj_tv)
    TextView scjTv;
    @BindView(R.id.xhjb_tv)
    TextView xhjbTv;
    @BindView(R.id.xhzb_tv)
    TextView xhzbTv;
    @BindView(R.id.check_wx)
    TextView checkWx;
    @BindView(R.id.check_zfb)
    TextView checkZfb;
    @BindView(R.id.address_view)
    View addressView;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.phone_tv)
    TextView phoneTv;
    @BindView(R.id.address_tv)
    TextView addressTv;
    @BindView(R.id.add_tv)
    TextView addTv;
    @BindView(R.id.pay_tv)
    TextView payTv;
    /**
     * Read by createOrder's callback to choose the payment request. It starts at 0 to match
     * checkWx being selected in initData, and only the two payment-view branches of onClick change
     * it.
     */
    private int payType = 0;//0 微信，1支付宝
    /**
     * 收货地址id
     */
    private String address_id;
    /**
     * 默认地址
     */
    private JSONObject addressObj;
    /**
     * 支付宝支付结果消息
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * 支付订单号
     */
    private String order_id;
    /**
     * 服务端生成订单
     */
    private String order_str;
    /*
     * 微信API
     */
    private IWXAPI iwxapi;

    /**
     * Created in initData and read in onDestroy, so onDestroy relies on initData having run. The
     * default-address request is never added, so only order and payment calls are cancelled.
     */
    private List<Call> callList;//存储retrofit请求的call对象用于取消请求

    /**
     * Created with no Looper argument while the activity is constructed, so its messages run on
     * the main thread. This lets the worker thread in doPay hand its result back, so the toast and
     * paySucc run on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2 in doPay; that is the only
                    // place SDK_PAY_FLAG messages are sent from.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        paySucc();
                    } else {
                        // Any other status, including a null one, ends here with a failure toast,
                        // and the user stays on this screen to try again.
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_productcjg);
    }

    @Override
    public void initData() {
        setTitle("支付订单");
        // Capacity 2 covers one payment attempt (the order call plus one payment call); the list
        // grows if the user taps pay again.
        callList = new ArrayList<>(2);
        checkWx.setSelected(true);
        //微信支付相关
        iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), WeiXApp.APP_ID, true);
        // wx_pay refuses to run if iwxapi is null, so this registration must happen before any
        // payment tap.
        iwxapi.registerApp(WeiXApp.APP_ID);

        // The dialog stays up until setAddress dismisses it, and setAddress runs from both the
        // success and the failure callback of defaultAdress.
        LoadDialog.show(mContext);
        defaultAdress();
        // setInfo needs no network, so it fills the product views while the address request is
        // still pending.
        setInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Expects an address as a JSON string in the "address" extra, the same shape
        // onActivityResult handles. A missing or malformed extra makes the JSONObject constructor
        // throw, which shows the failure toast.
        if (intent != null) {
            try {
                String address = intent.getStringExtra("address");
                JSONObject obj = new JSONObject(address);
                address_id = obj.optString("address_id");
                // An empty or absent address_id shows the add prompt instead of the address card.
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
     * Asks the server for the member's default address. Only a reply whose code is 1 sets
     * addressObj, and setAddress runs after every outcome, so the dialog from initData is
     * dismissed whether the call succeeds or fails.
     */
    private void defaultAdress() {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        NetHelper.rawPost("api/address/getdefault", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        // Retrofit gives a null body for a non-2xx reply, so the error body is
                        // parsed instead; it still yields addressObj only if it carries code 1.
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();//成功
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // optJSONObject returns null when data is missing or is not an object,
                            // and that leaves the add prompt showing.
                            addressObj = jsonObject.optJSONObject("data");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setAddress();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                setAddress();
            }
        });
    }

    /**
     * Shows addressObj in the address card and records its address_id. onClick later uses that id
     * to choose between picking a saved address and adding one.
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
            LoadDialog.dismiss(mContext);
        } catch (Exception e) {

        }
    }

    /**
     * Each text comes from a string extra of the launching intent. For example, pay_count "12.00"
     * and num "1" display as "¥12.00" and "X1"; thumb is a path appended to SysConstant.base_url.
     */
    private void setInfo() {
        //缩略图
        Glide.with(mContext).load(SysConstant.base_url + getIntent().getStringExtra("thumb")).into(quanImg);
        //商品名称
        titleTv.setText(getIntent().getStringExtra("title"));
        //支付价格
        cjjTv.setText("¥" + getIntent().getStringExtra("pay_count"));
        //商品数量
        numTv.setText("X" + getIntent().getStringExtra("num"));
        //市场价
        scjTv.setText("市场价：¥" + getIntent().getStringExtra("market_price"));
        //消耗虚拟竞币
        xhjbTv.setText("消耗竞币：" + getIntent().getStringExtra("consume_coin"));
        //消耗虚拟赠币
        xhzbTv.setText("消耗赠币：" + getIntent().getStringExtra("consume_free_coin"));
    }

    /**
     * Both address views start the same request (code 100). With a known address_id the user picks
     * from saved addresses; otherwise the user goes straight to adding one. This activity reads a
     * returned address in onActivityResult and onNewIntent.
     */
    @OnClick({R.id.zhifb_view, R.id.weix_view, R.id.pay_tv, R.id.add_tv, R.id.address_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zhifb_view:
                payType = 1;
                checkWx.setSelected(false);
                checkZfb.setSelected(true);
                break;
            case R.id.weix_view:
                payType = 0;
                checkWx.setSelected(true);
                checkZfb.setSelected(false);
                break;
            case R.id.add_tv:
            case R.id.address_view:
                if (Utils.noEmpty(address_id)) {
                    Intent intent = new Intent(mContext, MineAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", "com.bellavio.auction.ui.PayProductCJGActivity");
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(mContext, AddAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", "com.bellavio.auction.ui.PayProductCJGActivity");
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.pay_tv:
                createOrder();
                break;
        }
    }

    /**
     * 生成商品订单
     */
    private void createOrder() {
        // Posts a one-unit order for the product id and period taken from the launching intent. On
        // code 1 the returned order_id is stored and payType picks the next request, so payType is
        // read when the reply arrives, not when pay was tapped.
        LoadDialog.show(mContext);
        Map<String, Object> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));//商品ID
        map.put("num", 1);//数量
        map.put("member_id", User.getMemberId());//用户ID
        map.put("terminal", "android");//终端类型
        map.put("order_type", "auction_order");//订单类型
        map.put("period", getIntent().getStringExtra("period"));//商品期数

        Call<ResponseBody> call = NetHelper.rawPost("api/order/createOrder", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Dismissed before the payment request starts, so no loading dialog shows
                    // while pay or wx_pay waits for its reply.
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();//成功
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // order_id must be set before wx_pay or pay, because both send it as
                            // their only parameter. A missing data object throws here, and the
                            // catch shows the generic failure toast.
                            order_id = data.optString("order_id");
                            if (payType == 0) {
                                wx_pay();
                            } else {
                                pay();
                            }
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
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                // Only a ConnectException gets the connection message; timeouts and other errors
                // get the generic failure text.
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "兑换失败");
                }
            }
        });
    }

    /**
     * 支付宝支付生成订单
     */
    private void pay() {
        // Exchanges order_id for the Alipay order string. getString throws when order_str is
        // absent; that lands in the catch and shows a failure toast instead of calling doPay.
        Map<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        Call<ResponseBody> call = NetHelper.rawPost("pay/alipay/orderstr", map);
        callList.add(call);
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
                        String result = body.string();//成功
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            order_str = data.getString("order_str");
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
     * 微信支付生成订单
     */
    private void wx_pay() {
        // Fetches the signed WeChat payment parameters for order_id with a GET, unlike the POST
        // used for Alipay, and passes the data object to doWx_Pay.
        if (iwxapi == null) {
            CustomToast.showToast(mContext, "获取微信信息失败");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        Call<ResponseBody> call = NetHelper.rawGet("pay/wxpay/orderStr", map);
        callList.add(call);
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
                        String result = body.string();//成功
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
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
     * 支付宝支付
     */
    private void doPay() {
        /**
         * orderInfo的获取必须来自服务端；
         */
        Runnable payRunnable = () -> {
            // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread. The
            // result map goes to handler as an SDK_PAY_FLAG message.
            PayTask alipay = new PayTask(PayProductCJGActivity.this);
            Map<String, String> result = alipay.payV2(order_str, true);//传入之前请求服务端获取的订单信息
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            handler.sendMessage(msg);
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信支付
     *
     * @param pay
     */
    private void doWx_Pay(final JSONObject pay) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // Copies each field of the server's data object into a PayReq by key, e.g.
                // "prepayid" into prepayId. optString yields an empty string for any missing key.
                // The request is then sent to WeChat through the iwxapi registered in initData.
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
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 50 with data is handled. requestCode is not checked, so any
        // finished child that returns 50 and an address extra updates the card.
        super.onActivityResult(requestCode, resultCode, data);
        //收货地址
        if (resultCode == 50 && data != null) {
            try {
                String address = data.getStringExtra("address");
                JSONObject obj = new JSONObject(address);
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
     * 支付成功
     */
    private void paySucc() {
        // Reached only from the Alipay success branch of handler. It opens PaySuccActivity, posts
        // a PaySucc event carrying the "position" extra (-1 when absent) for subscribers, and
        // closes this screen.
        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(mContext, PaySuccActivity.class));
        EventBus.getDefault().post(new PaySucc(getIntent().getIntExtra("position", -1)));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels each stored order or payment call still in flight before the activity is torn
        // down; a cancelled Retrofit call reports to its onFailure callback.
        for (Call call : callList) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroy();
    }
}
