/*
 * Loads a points-shop order, shows it, and pays for it with points after making sure it has a
 * shipping address. initData reads orderId from the launching intent, and payOrder fetches the
 * order details, which setOrderInfo draws on screen and uses to set address_id. Tapping pay works
 * only when address_id is non-empty: orderAddress links the address to the order, and only if that
 * succeeds does it call scorePay, which opens PaySuccActivity, posts a PaySucc event and finishes.
 * A changed address comes back through onActivityResult (result code 50) or onNewIntent, and both
 * overwrite address_id. Every request is added to callList so onDestroy can cancel any still
 * running.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.PaySucc;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.mine.AddAddressActivity;
import com.bellavio.auction.ui.mine.MineAddressActivity;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.LoadDialog;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class IntegralShopPayActivity extends IBaseActivity {

    @BindView(R.id.img_view)
    ImageView imgView;
    @BindView(R.id.product_tv)
    TextView productTv;
    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.jifen_tv)
    TextView jifenTv;
    @BindView(R.id.jf_tv)
    TextView jfTv;
    @BindView(R.id.pay_tv)
    TextView payTv;
    @BindView(R.id.add_tv)
    TextView addTv;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.phone_tv)
    TextView phoneTv;
    @BindView(R.id.address_tv)
    TextView addressTv;
    @BindView(R.id.address_view)
    View addressView;

    /**
     * Every enqueued call is appended here and never removed, so onDestroy cancels whatever is
     * still in flight; entries are never read anywhere else.
     */
    private List<Call> callList;
    /**
     * Taken from the "orderId" extra and sent as order_id in all three requests.
     */
    private String orderId;
    /**
     * The address the order will ship to, written by setOrderInfo, onNewIntent and
     * onActivityResult; when empty, payment is blocked and onClick opens the add-address screen
     * instead of the address list.
     */
    private String address_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_shop);
    }

    @Override
    public void initData() {
        setTitle("支付订单");
        // Must be created before payOrder runs, because payOrder adds its call to this list
        // straight away.
        callList = new ArrayList<>();
        orderId = getIntent().getStringExtra("orderId");
        payOrder();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Takes an address JSON sent back by relaunching this activity; the picker screens are
        // given this class name in onClick. A missing or malformed "address" extra throws inside
        // the try and only shows a toast.
        super.onNewIntent(intent);
        if (intent != null) {
            try {
                String address = intent.getStringExtra("address");
                JSONObject obj = new JSONObject(address);
                address_id = obj.optString("address_id");
                // The picker's JSON holds the detail text under "address", while the order-details
                // response uses "address_details".
                if (Utils.noEmpty(address_id)) {
                    addressView.setVisibility(View.VISIBLE);
                    addTv.setVisibility(View.GONE);
                    String name = obj.optString("name");
                    nameTv.setText("收件人：" + name);
                    phoneTv.setText(obj.optString("phone"));
                    String address_details = obj.optString("address");
                    addressTv.setText("收货地址：" + address_details);
                } else {
                    // This branch only reveals add_tv; it does not hide addressView.
                    addTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                CustomToast.showToast(mContext, "设置收货地址失败");
            }
        }
    }

    private void payOrder() {
        // The dialog is dismissed in both callbacks, whichever way the request ends.
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        Call<ResponseBody> call = NetHelper.rawPost("api/order/orderDetails", map);
        callList.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Falls back to the error body so that a non-2xx reply carrying JSON still
                    // shows the server's msg.
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt returns 0 when "code" is missing, so a reply without it counts as
                        // a failure.
                        if (jsonObject.optInt("code") == 1) {
                            // The pay button appears only after the details load, so address_id
                            // from the server is set before the user can pay.
                            payTv.setVisibility(View.VISIBLE);
                            // If "data" is absent, optJSONObject gives null, setOrderInfo throws
                            // on it, and the catch shows the generic toast.
                            setOrderInfo(jsonObject.optJSONObject("data"));
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else
                        CustomToast.showToast(mContext, "获取支付订单失败");
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取支付订单失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取支付订单失败");
                }
            }
        });
    }

    /**
     * Shows no loading dialog of its own: the one opened by orderAddress stays up through the
     * whole chain and is closed here.
     */
    private void scorePay() {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        Call<ResponseBody> call = NetHelper.rawPost("pay/scorepay", map);
        callList.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            Intent intent = new Intent(mContext, PaySuccActivity.class);
                            intent.putExtra("order_id",orderId);
                            startActivity(intent);
                            // Passes on the "position" extra from the launching intent, or -1 if
                            // it is absent, so subscribers can tell which item was paid.
                            EventBus.getDefault().post(new PaySucc(getIntent().getIntExtra("position", -1)));
                            // Finishing after starting the success screen means pressing back
                            // there does not return to this already-paid order.
                            finish();
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else
                        CustomToast.showToast(mContext, "兑换失败");
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "兑换失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "兑换失败");
                }
            }
        });
    }

    /**
     * The first step of payment: the selected address must be linked to the order before the
     * points charge is attempted.
     */
    private void orderAddress() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("address_id", address_id);
        map.put("order_id", orderId);
        Call<ResponseBody> call = NetHelper.rawPost("api/address/orderAddress", map);
        callList.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            // The dialog is deliberately left open here; scorePay dismisses it
                            // when the charge finishes.
                            scorePay();
                        } else {
                            // Every path that does not go on to scorePay must dismiss the dialog
                            // itself, or it would stay on screen.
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
     * Fills the summary from the order-details data, showing the score with the same suffix in
     * three views. It also seeds address_id, which decides whether the address card or the add
     * button is shown.
     */
    private void setOrderInfo(JSONObject obj) throws Exception {
        Glide.with(mContext).load(obj.optString("thumb")).into(imgView);
        productTv.setText(obj.optString("title"));
        priceTv.setText(obj.optString("score") + "积分");
        jfTv.setText(obj.optString("score") + "积分");
        jifenTv.setText(obj.optString("score") + "积分");
        // An empty or missing address_id leaves address_id empty, which later makes pay_tv show
        // the add-address toast.
        address_id = obj.optString("address_id");
        if (Utils.noEmpty(address_id)) {
            addressView.setVisibility(View.VISIBLE);
            String name = obj.optString("name");
            nameTv.setText("收件人：" + name);
            phoneTv.setText(obj.optString("phone"));
            String address_details = obj.optString("address_details");
            addressTv.setText("收货地址：" + address_details);
        } else {
            addTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pay goes ahead only with an address. Both address views open the address list when one
     * already exists, or the add form when none does, passing this class's name so the result can
     * find its way back.
     */
    @OnClick({R.id.pay_tv, R.id.add_tv, R.id.address_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_tv:
                if (Utils.noEmpty(address_id)) {
                    orderAddress();
                } else {
                    CustomToast.showToast(mContext, "请添加收货地址");
                }
                break;
            case R.id.add_tv:
            case R.id.address_view:
                if (Utils.noEmpty(address_id)) {
                    Intent intent = new Intent(mContext, MineAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", "com.bellavio.auction.ui.IntegralShopPayActivity");
                    // Request code 100 is set, but onActivityResult looks only at the result code.
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(mContext, AddAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", "com.bellavio.auction.ui.IntegralShopPayActivity");
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 50 is handled, whatever the request code was; any other result,
        // including cancel, leaves the current address as it is.
        switch (resultCode) {
            case 50:
                if (data != null) {
                    try {
                        String address = data.getStringExtra("address");
                        JSONObject obj = new JSONObject(address);
                        address_id = obj.optString("address_id");
                        // Same rendering as onNewIntent: an empty address_id in the returned JSON
                        // reveals add_tv and clears address_id, so pay is blocked again.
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
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests before tearing down the activity; each callback's onFailure
        // then dismisses the dialog and shows a toast.
        for (Call call : callList) {
            if (call != null) call.cancel();
        }
        super.onDestroy();
    }
}
