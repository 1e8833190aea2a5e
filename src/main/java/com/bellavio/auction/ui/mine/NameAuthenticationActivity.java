/*
 * Real-name verification screen: the user types a name and ID number and picks front and back ID
 * photos. Each photo is base64-encoded on a worker thread, then passed through the handler to
 * upload(), which posts it to "api/upload/index" and stores the returned image URL. Submit checks
 * the text fields and both URLs, then posts everything to "api/realname/index"; on success it sets
 * the member's real-name status to 2, returns result 10 and closes. The positive flag, set before
 * the picker opens and read in takeSuccess, decides which side a photo fills. Every request is
 * kept in calls and cancelled in onDestroy.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bellavio.auction.R;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.TakePhotoActivity;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.TakePhotoUtil;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.ActionSheet;
import com.bellavio.auction.widget.LoadDialog;
import com.jph.takephoto.model.TResult;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NameAuthenticationActivity extends TakePhotoActivity {

    @BindView(R.id.name_edit)
    EditText nameEdit;
    @BindView(R.id.card_edit)
    EditText cardEdit;
    @BindView(R.id.phone_edit)
    EditText phoneEdit;
    @BindView(R.id.positive_img)
    ImageView positiveImg;
    @BindView(R.id.opposite_img)
    ImageView oppositeImg;

    private String name;
    private String card;
    /**
     * True while the front side is being picked and false for the back; it selects which base64
     * field, handler message and preview takeSuccess uses.
     */
    private boolean positive;
    /**
     * The two base64 fields are written on worker threads and read by upload() after the handler
     * message, which is sent only after encoding has finished.
     */
    private String base64Positive;
    private String base64Opposite;
    /**
     * The two path fields are set only after a successful upload, so verifyInput rejects a photo
     * that was chosen but failed to upload.
     */
    private String positivePath;
    private String oppositePath;

    /**
     * Created during construction on the main thread, so upload() runs there; message what 0 means
     * the front side and 1 the back, and it is passed on unchanged as upload's type.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A photo encoded after the screen was left is not uploaded.
            if (!isDestroyed()) {
                upload(msg.what);
            }
        }
    };
    /**
     * Every request started here is added, so onDestroy can cancel them all; the list grows past
     * its initial capacity of 2 with repeat uploads.
     */
    private List<Call> calls;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
    }

    @Override
    public void initData() {
        setTitle("实名认证");
        calls = new ArrayList<>(2);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Uses the compressed file, which is both encoded and previewed.
        final String path = result.getImage().getCompressPath();
        if (positive){
            // Encoding runs off the main thread; if it throws, no message is sent and that side is
            // not uploaded, though its preview still appears.
            new Thread(() -> {
                try {
                    base64Positive = Utils.bitmapToBase64(path);
                    handler.sendEmptyMessage(0);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }).start();
            // The preview loads at once, whether or not the encoding or upload later succeeds.
            Glide.with(this).load(path).into(positiveImg);
        } else {
            new Thread(() -> {
                try {
                    base64Opposite = Utils.bitmapToBase64(path);
                    handler.sendEmptyMessage(1);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }).start();
            Glide.with(this).load(path).into(oppositeImg);
        }
    }

    @OnClick({R.id.positive_view,R.id.opposite_view,R.id.commit_tv})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.positive_view :
                positive = true;
                showActionSheet();
                break;
            case R.id.opposite_view :
                positive = false;
                showActionSheet();
                break;
            case R.id.commit_tv :
                if (verifyInput()){
                    verify();
                }
                break;
        }
    }

    /**
     * Reads and trims both text fields into name and card for verify(), then checks them in a
     * fixed order and toasts only the first gap. Example: a name is filled and the ID number is
     * blank, so only "请输入身份证号" shows and the method returns false.
     */
    private boolean verifyInput(){
        name = nameEdit.getText().toString().trim();
        card = cardEdit.getText().toString().trim();
        if (!Utils.noEmpty(name)){
            CustomToast.showToast(mContext, "请输入真实姓名");
        } else if (!Utils.noEmpty(card)) {
            CustomToast.showToast(mContext, "请输入身份证号");
        } else if (!Utils.noEmpty(positivePath)) {
            CustomToast.showToast(mContext, "请上传身份证正面照片");
        } else if (!Utils.noEmpty(oppositePath)) {
            CustomToast.showToast(mContext, "请上传身份证反面照片");
        } else {
            return true;
        }
        return false;
    }

    private void showActionSheet(){
        ActionSheet.createBuilder(mContext, getSupportFragmentManager())
                .setCancelContent("取消")
                .setOtherContents( "相机", "相册")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Both sizes are derived from a width percentage, so the 338:226 ratio
                        // holds on any screen.
                        int width = AutoUtils.getPercentWidthSize(338);
                        int height = AutoUtils.getPercentWidthSize(226);
                        // The first option in the sheet passes 0 to TakePhotoUtil, and any other
                        // option passes 1.
                        if (index == 0){
                            TakePhotoUtil.getInstance().onClick(0, getTakePhoto(),
                                    width, height, true);
                        } else {
                            TakePhotoUtil.getInstance().onClick(1, getTakePhoto(),
                                    width, height, true);
                        }
                    }
                })
                .show();
    }

    /**
     * Submits the name and ID number captured by verifyInput, together with the two uploaded image
     * URLs, the member id and the token.
     */
    private void verify(){
        LoadDialog.show(mContext);
        HashMap<String, String> param = new HashMap<>();
        param.put("member_id", User.getMemberId());
        param.put("token", User.getToken());
        param.put("real_name", name);
        param.put("id_card", card);
        param.put("card_img1", positivePath);
        param.put("card_img2", oppositePath);
        Call<ResponseBody> call = NetHelper.rawPost("api/realname/index", param);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // An error response body is parsed too, so a server message carried in it can
                    // be shown.
                    if (body == null) body = response.errorBody();
                    if (body != null){
                        String s = body.string();
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // Code 1 records the real-name status as 2 and returns result 10 before
                        // closing; any other code shows the server's "msg".
                        if (code == 1){
                            CustomToast.showToast(mContext, "实名认证已提交");
                            User.setIs_real(2);
                            setResult(10);
                            finish();
                        } else {
                            LoadDialog.dismiss(mContext);
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        LoadDialog.dismiss(mContext);
                        CustomToast.showToast(mContext, "提交失败审核");
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    LoadDialog.dismiss(mContext);
                    CustomToast.showToast(mContext, "提交失败审核");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException){
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "提交失败审核");
                }
            }
        });
    }

    /**
     * Shows a loading dialog, sends the base64 string selected by type, and on code 1 stores
     * data.img_url in the matching path field; any other code shows the server's message.
     */
    private void upload(int type){
        LoadDialog.show(mContext);
        HashMap<String, String> file = new HashMap<>();
        if (type == 0){
            file.put("img", base64Positive);
        } else {
            file.put("img", base64Opposite);
        }
        Call<ResponseBody> call = NetHelper.rawPost("api/upload/index", file);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null){
                        String s = body.string();
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // When "data" is missing, optJSONObject gives null, so a code 1 reply then
                        // throws on optString and lands in the catch, which shows the
                        // upload-failed toast.
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (code == 1){
                            if (type == 0){
                                positivePath = data.optString("img_url");
                            } else {
                                oppositePath = data.optString("img_url");
                            }
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "上传图片失败");
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "上传图片失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException){
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "上传图片失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels every request started on this screen, whether or not it has finished, before the
        // activity is torn down.
        for (Call call : calls){
            if (call != null) call.cancel();
        }
        super.onDestroy();
    }
}
