/*
 * Creates or edits one delivery address. When an address_id extra is present, the screen first
 * loads that address from the server and fills the form; otherwise the form starts empty. The area
 * field is filled from a SelectAddressPop picker, which hands back province, city and area codes
 * that are kept in fields and turned into display text through AddressManager. Saving checks the
 * inputs and posts the form, then either returns result code 50 and closes, or, when the flag
 * extra is set, opens the activity named by the className extra with the saved address as JSON.
 * Every request goes into callList so onDestroy can cancel whatever is still running.
 */
package com.bellavio.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.widget.selectaddress.manager.AddressManager;
import com.bellavio.auction.widget.selectaddress.views.SelectAddressPop;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAddressActivity extends IBaseActivity {

    @BindView(R.id.name_edit)
    EditText nameEdit;
    @BindView(R.id.phone_edit)
    EditText phoneEdit;
    @BindView(R.id.area_edit)
    TextView areaEdit;
    @BindView(R.id.street_edit)
    EditText streetEdit;
    @BindView(R.id.set_normal)
    LinearLayout setNormal;
    @BindView(R.id.save_tv)
    TextView saveTv;
    private String name;
    private String phone;
    /**
     * Non-empty only when editing; it decides the title, whether getFind runs, and whether
     * address_id is sent on save.
     */
    private String address_id;
    private String street;
    /**
     * 1 when the set_normal row is selected, else 0; set by setAddress on load and again by
     * verifyInput before each save.
     */
    private int defaultAddr;
    /**
     * Taken from the flag extra; when true the save button text changes and a successful save goes
     * to backPay instead of finishing with result 50.
     */
    private boolean flag;
    /**
     * Class name of the activity that backPay opens; only read when flag is true.
     */
    private String className;
    /**
     * Every request started here is added, so onDestroy can cancel them all.
     */
    private List<Call> callList;

    private SelectAddressPop pop;
    /**
     * Region codes, set either by the picker callback or by setAddress from a loaded address;
     * verifyInput refuses to save while any of the three is empty.
     */
    private String provinceCode, cityCode, areaCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        pop = new SelectAddressPop();
        // The callback stores the codes before showing the text, so a save sends the same region
        // that is on screen.
        pop.setSelectAddresFinish((pCode, cCode, aCode) -> {
            provinceCode = pCode;
            cityCode = cCode;
            areaCode = aCode;
            String addr = AddressManager.newInstance().getAddress(pCode, cCode, aCode);
            areaEdit.setText(addr);
        });
    }

    @Override
    public void initData() {
        // The list is created here rather than at the field, so initData must run before any
        // request is added; capacity 2 covers one fetch and one save, and the list grows if save
        // is pressed again.
        callList = new ArrayList<>(2);
        address_id = getIntent().getStringExtra("address_id");
        className = getIntent().getStringExtra("className");
        flag = getIntent().getBooleanExtra("flag", false);
        if (flag) {
            saveTv.setText("保存并使用");
        }
        // Edit mode is chosen only when address_id passes Utils.noEmpty; any other value opens an
        // empty form titled as a new address.
        if (Utils.noEmpty(address_id)) {
            setTitle("编辑收货地址");
            getFind();
        } else {
            setTitle("新增收货地址");
        }
    }

    /**
     * Loads the address named by address_id; on code 1 its data object goes to setAddress, and on
     * any other code the server's msg is shown.
     */
    private void getFind() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("address_id", address_id);
        Call<ResponseBody> call = NetHelper.rawPost("api/address/getFind", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    // Retrofit leaves body() null on a non-2xx reply, so the error body is read
                    // instead and parsed as the same code/msg JSON.
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            setAddress(jsonObject.optJSONObject("data"));
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        LoadDialog.dismiss(mContext);
                        CustomToast.showToast(mContext, "获取收货地址失败");
                    }
                } catch (Exception e) {
                    LoadDialog.dismiss(mContext);
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取收货地址失败");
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
                    CustomToast.showToast(mContext, "获取收货地址失败");
                }
            }
        });
    }

    /**
     * The same endpoint serves both new and edited addresses; address_id is added only in edit
     * mode.
     */
    private void addAddress() {
        LoadDialog.show(mContext);
        // A raw map is used because default is sent as an int while the other values are strings.
        HashMap map = new HashMap();
        if (Utils.noEmpty(address_id)) {
            map.put("address_id", address_id);
        }
        map.put("member_id", User.getMemberId());
        map.put("name", name);
        map.put("phone", phone);
        map.put("province", provinceCode);
        map.put("city", cityCode);
        map.put("county", areaCode);
        map.put("address", street);
        map.put("default", defaultAddr);
        Call<ResponseBody> call = NetHelper.rawPost("api/address/addAddress", map);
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
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            if (flag) {
                                // In flag mode the data field is taken as the saved address's id;
                                // this screen is not finished here, but the CLEAR_TOP flag in
                                // backPay removes it when the target sits below it in the task.
                                backPay(jsonObject.optString("data"));
                            } else {
                                // Result code 50 is what the calling screen receives after a plain
                                // save.
                                setResult(50);
                                CustomToast.showToast(mContext, "保存成功");
                                finish();
                            }
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        LoadDialog.dismiss(mContext);
                        CustomToast.showToast(mContext, "保存失败");
                    }
                } catch (Exception e) {
                    LoadDialog.dismiss(mContext);
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "保存失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "保存失败");
                }
            }
        });
    }

    /**
     * Fills the form from a loaded address. The codes are set first so getCity can resolve the
     * area text in the background while the text fields are filled here. A default of 1 selects
     * the set_normal row; any other value clears it.
     */
    private void setAddress(JSONObject jsonObject) {
        provinceCode = jsonObject.optString("province");
        cityCode = jsonObject.optString("city");
        areaCode = jsonObject.optString("county");
        getCity();

        name = jsonObject.optString("name");
        nameEdit.setText(name);
        // optString returns an empty string for a missing key, so the length is always defined and
        // the cursor goes to the end of the text.
        nameEdit.setSelection(name.length());
        phone = jsonObject.optString("phone");
        phoneEdit.setText(phone);
        phoneEdit.setSelection(phone.length());
        street = jsonObject.optString("address");
        streetEdit.setText(street);
        streetEdit.setSelection(street.length());
        defaultAddr = jsonObject.optInt("default");
        if (defaultAddr == 1) {
            setNormal.setSelected(true);
        } else {
            setNormal.setSelected(false);
        }
    }

    /**
     * Created while the activity is being built, so it handles messages on the main thread; it
     * ignores the message content and only rebuilds the area text from the current codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String addr = AddressManager.newInstance().getAddress(provinceCode, cityCode, areaCode);
            areaEdit.setText(addr);
        }
    };

    /**
     * pop.setAddress runs on a new thread, and only after it returns is the handler told to set
     * the area text on the UI thread; if it throws, no message is sent and the area text is left
     * as it was.
     */
    private void getCity() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pop.setAddress(provinceCode,cityCode,areaCode);
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @OnClick({R.id.area_edit, R.id.set_normal, R.id.save_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.area_edit: {
                // Opens the picker; its callback set in onCreate updates the codes and area text.
                pop.show(getFragmentManager(), "address");
            }
            break;
            case R.id.set_normal:
                // Only toggles the row; the value is read into defaultAddr when verifyInput runs.
                setNormal.setSelected(!setNormal.isSelected());
                break;
            case R.id.save_tv:
                if (verifyInput()) {
                    addAddress();
                }
                break;
        }
    }

    /**
     * Checks name, phone, street and then region, in that order, and stops at the first one that
     * is empty with a toast. Along the way it copies the trimmed values into the fields that
     * addAddress sends. The local flag shadows the field of the same name and holds only this
     * method's result.
     */
    private boolean verifyInput() {
        boolean flag = false;
        name = nameEdit.getText().toString().trim();
        if (!Utils.noEmpty(name)) {
            CustomToast.showToast(mContext, "请填写收货人姓名");
        } else {
            phone = phoneEdit.getText().toString().trim();
            if (!Utils.noEmpty(phone)) {
                CustomToast.showToast(mContext, "请填写收货人联系方式");
            } else {
                street = streetEdit.getText().toString().trim();
                if (!Utils.noEmpty(street)) {
                    CustomToast.showToast(mContext, "请填写街道，楼牌号等");
                } else {
                    // defaultAddr is set before the region check, so it is updated even when the
                    // save is then refused.
                    defaultAddr = 0;
                    if (setNormal.isSelected()) {
                        defaultAddr = 1;
                    }
                    if (!Utils.noEmpty(provinceCode) || !Utils.noEmpty(cityCode) || !Utils.noEmpty(areaCode)) {
                        CustomToast.showToast(mContext, "请选择地区");
                    } else {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Sends the saved address back as one JSON string: the new id, name, phone, and an address
     * made of the area text followed directly by the street.
     */
    private void backPay(String data) {
        try {
            JSONObject address = new JSONObject();
            address.put("address_id", data);
            address.put("name", name);
            address.put("phone", phone);
            address.put("address", areaEdit.getText() + street);

            Intent intent = new Intent();
            //获取目标界面
            intent.setClassName(this, className);
            //清除目标界面之上的activity，并复用已有的目标界面
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("address", address.toString());
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes getFind's onFailure run with isCanceled true, which skips its toast.
        for (Call call : callList) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroy();
    }
}
