/*
 * Lists the member's delivery addresses from the server with the default one first, and lets the
 * user edit, delete, set as default or add an address. When opened with the "flag" extra, it also
 * lets the user pick one address to hand back to the caller. initData wires a single click
 * listener whose type code routes to each action, and that listener first stores the row's
 * address_id in a shared field that the later request reads. On success, the delete and
 * set-default requests call getAddress, so the list reload dismisses the loading dialog they
 * showed at their start. An empty-state view appears when the adapter has no rows, and tapping it
 * reloads.
 */
package com.bellavio.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.widget.LoadDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineAddressActivity extends IBaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.toast_view)
    View toastView;

    private AddressAdapter adapter;

    /**
     * Id of the row clicked last. The item listener sets it before showDialog or editDefault runs,
     * so delAddress and editDefault send whichever row was tapped most recently.
     */
    private String address_id;

    /**
     * Only the list request is kept here, so that onDestroy can cancel it; the set-default and
     * delete calls are not stored.
     */
    private Call call;
    /**
     * True when the caller opened this screen to choose an address. It enables returning a row on
     * a plain tap and changes how the add button starts AddAddressActivity.
     */
    private boolean flag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
    }


    @Override
    public void initData() {
        setTitle("管理收货地址");
        flag = getIntent().getBooleanExtra("flag",false);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());

        adapter = new AddressAdapter(mContext);
        recycler.setAdapter(adapter);
        // Type 2 opens the editor for this row and 1 asks to confirm deletion. Type -1 is a plain
        // row tap, which returns the row only in pick mode as the whole row JSON under "address"
        // with result code 50. Any other value sets the row as default.
        adapter.setOnItemClickListener((position, type) -> {
            JSONObject obj = adapter.getObj(position);
            address_id = obj.optString("address_id");
            if (2 == type){
               Intent intent = new Intent(mContext,AddAddressActivity.class);
               intent.putExtra("address_id",address_id);
               // Request code 100 is never checked on return; onActivityResult reloads whenever
               // the editor answers with result code 50.
               startActivityForResult(intent,100);
            }else if (1 == type){
                showDialog();
            }else if (-1 == type){
                if (flag){
                    Intent intent = new Intent();
                    intent.putExtra("address",obj.toString());
                    setResult(50,intent);
                    finish();
                }
            }else {
                editDefault();
            }
        });
        // The loader shown here is dismissed inside getAddress's callbacks.
        LoadDialog.show(mContext);
        getAddress();
    }

    /**
     * Fetches the current member's address list and replaces the adapter data. Callers show the
     * LoadDialog beforehand, and both callbacks of this request dismiss it.
     */
    private void getAddress(){
        HashMap<String,String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        call = NetHelper.rawPost("api/address/getAddressList",map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // A non-2xx response carries its JSON in errorBody, so it is parsed the same
                    // way and its "msg" can still be shown.
                    if (body == null){
                        body = response.errorBody();
                    }
                    if (body != null){
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 counts as success; for any other code the adapter keeps its
                        // previous rows.
                        if (jsonObject.optInt("code") == 1){
                            JSONArray array = jsonObject.optJSONArray("data");
                            sortArray(array);
                        }else {
                            CustomToast.showToast(mContext,jsonObject.optString("msg"));
                        }
                    }else {
                        CustomToast.showToast(mContext,"获取收货地址失败");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    CustomToast.showToast(mContext,"获取收货地址失败");
                }
                // Runs after success and after every failure path, so the empty view matches
                // whatever the adapter now holds.
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                showToast();
                if (t instanceof ConnectException){
                    CustomToast.showToast(mContext,"网络连接失败");
                }else {
                    CustomToast.showToast(mContext,"获取收货地址失败");
                }
            }
        });
    }

    /**
     * Marks address_id as the default. On success the loader stays open and getAddress takes over,
     * re-sorting the list so the new default moves to the top; each failure path dismisses the
     * loader here.
     */
    private void editDefault(){
        LoadDialog.show(mContext);
        HashMap<String,String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("address_id",address_id);
        NetHelper.rawPost("api/address/editDefault",map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null){
                        body = response.errorBody();
                    }
                    if (body != null){
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1){
                            CustomToast.showToast(mContext,"设置成功");
                            getAddress();
                        }else {
                            LoadDialog.dismiss(mContext);
                            CustomToast.showToast(mContext,jsonObject.optString("msg"));
                        }
                    }else {
                        LoadDialog.dismiss(mContext);
                        CustomToast.showToast(mContext,"设置失败");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    LoadDialog.dismiss(mContext);
                    CustomToast.showToast(mContext,"设置失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException){
                    CustomToast.showToast(mContext,"网络连接失败");
                }else {
                    CustomToast.showToast(mContext,"设置失败");
                }
            }
        });
    }

    /**
     * 排序，默认放第一个
     * @param array
     */
    private void sortArray(JSONArray array){
        // A null data array leaves the adapter untouched. Rows whose "default" is 1 are inserted
        // at index 0 and the rest are appended in server order, so [A(0), B(1), C(0)] becomes [B,
        // A, C]. If several rows are default, the last one read ends up first.
        if (array != null){
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0;i < array.length();i++){
                JSONObject obj = array.optJSONObject(i);
                int df = obj.optInt("default");
                if (1 == df){
                    list.add(0,obj);
                }else {
                    list.add(obj);
                }
            }
            adapter.setData(list);
        }
    }

    /**
     * Sends only address_id. On code 1 the list reload takes over the loader; otherwise the loader
     * is dismissed here, and the server's "msg" is toasted in both cases.
     */
    private void delAddress(){
        LoadDialog.show(mContext);
        HashMap<String,String> map = new HashMap<>();
        map.put("address_id",address_id);
        NetHelper.rawPost("api/address/delAddress",map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null){
                        body = response.errorBody();
                    }
                    if (body != null){
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1){
                            getAddress();
                        }else {
                            LoadDialog.dismiss(mContext);
                        }
                        CustomToast.showToast(mContext,jsonObject.optString("msg"));
                    }else {
                        LoadDialog.dismiss(mContext);
                        CustomToast.showToast(mContext,"删除收货地址失败");
                    }
                }catch (Exception e){
                    LoadDialog.dismiss(mContext);
                    e.printStackTrace();
                    CustomToast.showToast(mContext,"删除收货地址失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException){
                    CustomToast.showToast(mContext,"网络连接失败");
                }else {
                    CustomToast.showToast(mContext,"删除收货地址失败");
                }
            }
        });
    }

    /**
     * Deletion runs only from the positive button and uses the address_id stored when the row was
     * tapped.
     */
    private void showDialog(){
        new AlertDialog.Builder(this)
                .setTitle("删除提醒")
                .setMessage("确定要删除此收货地址吗")
                .setNegativeButton("取消",((dialog, which) ->
                        dialog.dismiss()))
                .setPositiveButton("确定",((dialog, which) -> {
                    dialog.dismiss();
                    delAddress();
                }))
                .create().show();
    }

    @OnClick(R.id.add)
    public void onClick(View view) {
        // In pick mode the editor is started without asking for a result and is given flag and the
        // caller's "className". Returning from it therefore never reaches onActivityResult here.
        if (flag){
            Intent intent = new Intent(mContext,AddAddressActivity.class);
            intent.putExtra("flag",flag);
            intent.putExtra("className",getIntent().getStringExtra("className"));
            startActivity(intent);
        }else {
            startActivityForResult(new Intent(mContext,AddAddressActivity.class),100);
        }

    }

    @OnClick(R.id.toast_view)
    public void getAddress(View view){
        LoadDialog.show(mContext);
        getAddress();
    }

    /**
     * Shows the empty-state view only when the adapter has zero items; any exception here is
     * swallowed and leaves visibility as it was.
     */
    private void showToast(){
        try {
            int count = adapter.getItemCount();
            if (count == 0){
                toastView.setVisibility(View.VISIBLE);
            }else {
                toastView.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result with code 50 reloads the list, whatever the request code was.
        if (50 == resultCode){
            LoadDialog.show(mContext);
            getAddress();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels only the list request held in call; the delete and set-default requests are not
        // cancelled.
        if (call != null){
            call.cancel();
        }
        super.onDestroy();
    }
}
