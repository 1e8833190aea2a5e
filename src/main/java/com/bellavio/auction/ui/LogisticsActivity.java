/*
 * Shows the shipment details for one order and lets the user choose the delivery address while the
 * order is still unshipped. After setup, initData posts the order id to the courier endpoint and
 * fills the courier number, company, status text and product image. setAddress then shows the
 * order's stored address, or asks for the member's default address when none is stored and the
 * order is unshipped. Picking an address returns through onActivityResult or onNewIntent, which
 * display it and post it to the order-address endpoint. Every request goes into callList so that
 * onDestroy can cancel whatever is still pending.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The views are bound by ButterKnife, so they are usable only after setContentView, which is
 * presumably why the network work starts from initData rather than onCreate.
 */
public class LogisticsActivity extends IBaseActivity {
    @BindView(R.id.img_v)
    ImageView imgV;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.address_view)
    RelativeLayout addressView;
    @BindView(R.id.phone_tv)
    TextView phoneTv;
    @BindView(R.id.order_tv)
    TextView orderTv;
    @BindView(R.id.address_tv)
    TextView addressTv;
    @BindView(R.id.status_text)
    TextView statusTv;
    @BindView(R.id.company_tv)
    TextView companyTv;
    @BindView(R.id.add_tv)
    TextView addTv;
    @BindView(R.id.more_img)
    ImageView moreImg;
    /**
     * Taken from the launching intent's "order_id" extra; it is sent to both the courier and the
     * order-address endpoints.
     */
    private String order_id;
    /**
     * Holds every request this screen starts so that onDestroy can cancel them; initData creates
     * it, so no request may be issued before initData runs.
     */
    private List<Call> callList;
    /**
     * The address currently chosen for the order, set by the courier response, the default-address
     * lookup or a returned selection; orderAddress sends it, and onClick uses it to choose between
     * the address list and the add-address screen.
     */
    private String address_id;
    /**
     * Keeps its value between lookups, so a failed default-address request still passes whatever
     * an earlier success stored to setDefaultAddress.
     */
    private JSONObject addressObj;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
    }

    @Override
    public void initData() {
        setTitle("物流信息");
        callList = new ArrayList<>();
        order_id = getIntent().getStringExtra("order_id");
        // The first request on this screen; the address requests follow from its response or from
        // a later user selection.
        courier();
    }

    private void courier() {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        Call<ResponseBody> call = NetHelper.rawPost("api/order/courier", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Dismissed before parsing so the dialog also closes when the body is
                    // malformed and the catch below runs.
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Falls back to the error body so that a server message sent with a non-2xx
                    // status can still be parsed for its code and msg.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 1 means success; a missing code reads as 0 through optInt and
                        // takes the else branch, which shows the server's msg.
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // If the response has no data object, data is null here and the call
                            // throws; the catch turns that into the generic failure toast.
                            String courier_number = data.optString("courier_number");
                            String courier_name = data.optString("courier_name");

                            String process = data.optString("process");
                            orderTv.setText(courier_number);
                            companyTv.setText(courier_name);
                            statusTv.setText("" + process);

                            String thumb = data.optString("thumb");
                            String img_url = data.optString("img_url");

                            Glide.with(mContext)
                                    .load(Utils.getImgUrl(img_url, thumb))
                                    .into(imgV);


                            // The same data object also carries the address fields, so the address
                            // section is filled from this single courier response.
                            setAddress(data, process);

                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取物流信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取物流信息失败");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                // Only a ConnectException gets the network-connection message; timeouts and every
                // other failure share the generic logistics failure text.
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取物流信息失败");
                }
            }
        });
    }

    /**
     * A null data argument leaves the address section as it is, and no default lookup is made.
     */
    private void setAddress(JSONObject data, String process) {
        if (data != null) {
            try {
                String add_name = data.optString("add_name");
                String add_phone = data.optString("add_phone");
                String add_information = data.optString("add_information");
                // Stored even when the name, phone or address is missing, so a non-empty add_id
                // later opens the address list instead of the add-address screen.
                address_id = data.optString("add_id");

                // Any process text other than "未发货" locks the address: the row and text stop
                // responding and the arrow is hidden, so it cannot be changed after shipping.
                if(!"未发货".equals(process)){
                    addressView.setEnabled(false);
                    addressTv.setEnabled(false);
                    moreImg.setVisibility(View.GONE);
                }

                // All three fields must be non-empty to show the stored address; a single blank
                // one counts as no address.
                if (!Utils.noEmpty(add_name)
                        || !Utils.noEmpty(add_phone)
                        || !Utils.noEmpty(add_information)) {
                    // The default address is requested only for unshipped orders; for shipped
                    // orders with an incomplete address the section stays as laid out.
                    if ("未发货".equals(process)) {
                        defaultAdress();
                    }
                } else {
                    addressView.setVisibility(View.VISIBLE);
                    nameTv.setText("收件人：" + add_name);
                    phoneTv.setText(add_phone);
                    addressTv.setText("收件地址：" + add_information);
                }
            } catch (Exception e) {
                // If reading the fields fails, an unshipped order still falls back to the default
                // address.
                if ("未发货".equals(process)) {
                    defaultAdress();
                }
            }
        }
    }

    /**
     * Asks for the member's default address and always finishes by calling setDefaultAddress, on
     * success, on a parse error and on failure alike.
     */
    private void defaultAdress() {

        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        Call<ResponseBody> call = NetHelper.rawPost("api/address/getdefault", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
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
                        if (jsonObject.optInt("code") == 1) {
                            // addressObj is replaced only when code is 1; otherwise it keeps its
                            // earlier value, which is null unless a previous lookup succeeded.
                            addressObj = jsonObject.optJSONObject("data");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setDefaultAddress(addressObj);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                setDefaultAddress(addressObj);
            }
        });
    }

    /**
     * Posts the chosen address_id together with order_id to attach the address to the order, and
     * reports the outcome only as a success or failure toast.
     */
    private void orderAddress() {

        HashMap<String, String> map = new HashMap<>();
        map.put("address_id", address_id);
        map.put("order_id", order_id);
        Call<ResponseBody> call = NetHelper.rawPost("api/address/orderAddress", map);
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
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // The server's msg is not shown here; any code other than 1 gives the same
                        // fixed failure text.
                        if (jsonObject.optInt("code") == 1) {
                            CustomToast.showToast(mContext, "设置收货地址成功");
                        } else {
                            CustomToast.showToast(mContext, "设置收货地址失败");
                        }
                    } else {
                        CustomToast.showToast(mContext, "设置收货地址失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "设置收货地址失败");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "设置收货地址失败");
                }
            }
        });
    }

    /**
     * Fills the address section from a default-address object, which uses the keys name, phone and
     * address instead of the add_ keys used by the courier data.
     */
    private void setDefaultAddress(JSONObject data) {
        // The null check on addressTv covers the case where the response comes back after the
        // views are gone.
        if (data == null) {
            if (addressTv != null) {
                addressTv.setVisibility(View.VISIBLE);
            }
            return;
        }
        try {
            String add_name = data.optString("name");
            String add_phone = data.optString("phone");
            String add_information = data.optString("address");
            // As in setAddress, a blank name, phone or address makes the whole entry count as
            // missing.
            if (!Utils.noEmpty(add_name)
                    || !Utils.noEmpty(add_phone)
                    || !Utils.noEmpty(add_information)) {
                addressTv.setVisibility(View.VISIBLE);
            } else {
                addressView.setVisibility(View.VISIBLE);
                nameTv.setText("收件人：" + add_name);
                phoneTv.setText(add_phone);
                addressTv.setText("收件地址：" + add_information);
                // Reads addressObj rather than data; these are the same object whenever the call
                // comes from defaultAdress.
                address_id = addressObj.optString("address_id");
            }
        } catch (Exception e) {
            addressTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both the add link and the address row lead to the same place, so one case body serves both
     * ids.
     */
    @OnClick({R.id.add_tv, R.id.address_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_tv:
            case R.id.address_view:
                // With an address_id already known the user picks from the address list; with
                // none, the add-address screen opens directly. Both get flag and this class name
                // as extras and request code 100.
                if (Utils.noEmpty(address_id)) {
                    Intent intent = new Intent(mContext, MineAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", "com.bellavio.auction.ui.LogisticsActivity");
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(mContext, AddAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", "com.bellavio.auction.ui.LogisticsActivity");
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    /**
     * Handles an address selection delivered as a new intent, reusing this instance; the handling
     * matches onActivityResult.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            try {
                String address = intent.getStringExtra("address");
                // The address extra is a JSON string; a missing extra or bad JSON lands in the
                // catch and shows the failure toast.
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

                    // The display is updated before the server confirms, so a failed post leaves
                    // the new address shown with only a failure toast.
                    orderAddress();
                } else {
                    // An empty address_id, such as a JSON object without that key, clears the
                    // stored id and shows the add link again.
                    addTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                CustomToast.showToast(mContext, "设置收货地址失败");
            }
        }
    }

    /**
     * Only a result code of 50 carrying data is handled; the request code is not checked, and
     * cancelled or other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, returning from the address list with code 50 and {"address_id":"7",...}
        // shows that address and posts address 7 for order_id.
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

                    orderAddress();
                } else {
                    addTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                CustomToast.showToast(mContext, "设置收货地址失败");
            }
        }
    }

    /**
     * Cancelling the pending calls before super.onDestroy keeps callbacks from updating views and
     * showing toasts for a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        // Null entries are skipped, and calls that have already completed are cancelled too, which
        // has no effect on them.
        for (Call call : callList) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroy();
    }


}
