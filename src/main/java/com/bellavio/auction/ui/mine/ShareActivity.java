/*
 * Fetches an invite link for the current member, shows the invite-code text and draws the link as
 * a QR bitmap, then lets the user save the QR view as an image or copy the link. Both buttons
 * start disabled and are enabled only when a code-1 response holds a non-empty url, so both
 * actions depend on qrCode() succeeding. Saving first asks for storage permissions with request
 * code 110. permissionSuccess then renders qrView through Utils.viewSaveToImage, which reports the
 * saved path to the handler as message 1. The handler registers the file with the gallery and the
 * media scanner.
 */
package com.bellavio.auction.ui.mine;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.EncodingUtils;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.LoadDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareActivity extends IBaseActivity {
    @BindView(R.id.yqm)
    TextView yqm;
    @BindView(R.id.qr_img)
    ImageView qrImg;
    @BindView(R.id.photo_tv)
    TextView photoTv;
    @BindView(R.id.link_tv)
    TextView linkTv;
    @BindView(R.id.qr_view)
    View qrView;

    /**
     * Link encoded in the QR image and copied to the clipboard; it stays null until a code-1
     * response sets it.
     */
    private String url;
    /**
     * Kept so onDestroy can cancel the request if the screen closes first.
     */
    private Call call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }

    @Override
    public void initData() {
        setTitle("邀请分享");
        // Kept disabled until qrCode() has a usable url, so neither action can run without a link.
        photoTv.setEnabled(false);
        linkTv.setEnabled(false);
        qrCode();
    }

    private void qrCode() {
        // Both callbacks dismiss this dialog.
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", User.getMemberId());

        call = NetHelper.rawGet("api/code/generateQRcode", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);

                    // An error response body is still parsed, so the server's msg can be shown for
                    // HTTP errors too.
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }

                    if (body != null) {
                        String result = body.string();

                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // optJSONObject returns null when data is absent; the exception that
                            // follows lands in the catch below, which shows the failure toast.
                            JSONObject data = jsonObject.optJSONObject("data");

                            url = data.optString("url");
                            yqm.setText("扫描二维码，坐在家里也能赚钱\n我的邀请码：" + data.optString("tjm"));
                            // The QR side is 384 scaled against the screen width, used for both
                            // width and height.
                            int size = AutoUtils.getPercentWidthSize(384);
                            if (Utils.noEmpty(url)) {
                                photoTv.setEnabled(true);
                                linkTv.setEnabled(true);
                                qrImg.setImageBitmap(EncodingUtils.createQRCode(url, size, size, null));
                            } else {
                                CustomToast.showToast(mContext, "获取邀请码失败");
                            }
                        } else {
                            // Any code other than 1 shows the server's own msg text.
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取邀请码失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    CustomToast.showToast(mContext, "获取邀请码失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Connection failures get their own message; every other failure shows the generic
                // fetch error.
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取邀请码失败");
                }
            }
        });
    }

    /**
     * Created during construction, so it handles messages on the main thread's looper, and toasts
     * can be shown directly. Only messages with what == 1 are acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                // An empty path is reported as a failed save.
                String filePath = msg.obj.toString();
                if (Utils.noEmpty(filePath)) {
                    File file = new File(filePath);

                    //保存到相册 (from Android 10 the media store refuses a file path; the scan lists the file)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // The direct insert runs only below Android 10; on 10 and later only the
                        // scan below registers the file.
                        insertIntoMediaStore(mContext, false, file, 0);
                    }

                    //保存成功通知媒体扫描
                    scanFile(mContext, file);
                    CustomToast.showToast(mContext, "保存二维码成功");
                } else {
                    CustomToast.showToast(mContext, "保存二维码失败");
                }
            }
        }
    };

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // 110 matches the code the photo button uses when it asks for permissions.
        if (110 == requestCode) {
            try {
                // The resulting path reaches handler with what set to 1; an exception thrown here
                // is reported as a failed save.
                Utils.viewSaveToImage(qrView, handler, 1);
            } catch (Exception e) {
                CustomToast.showToast(mContext, "保存二维码失败");
            }
        }
    }

    @Override
    public void permissionFail(int requestCode) {
        super.permissionFail(requestCode);
        // Runs for any request code, always with the QR-saving message.
        CustomToast.showToast(mContext, "允许此权限才能保存二维码");
    }

    @Override
    protected void onDestroy() {
        // Cancels the QR request if it is still pending when the activity goes away.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    @OnClick({R.id.photo_tv, R.id.link_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.photo_tv:
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 110);
                break;
            case R.id.link_tv:
                // The copy button is enabled only after url is non-empty, so the clipboard always
                // receives a real link.
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("address", url);
                myClipboard.setPrimaryClip(myClip);
                CustomToast.showToast(mContext, "复制成功");
                break;
        }
    }

    // 把文件插入到系统图库
    public static void insertIntoMediaStore(Context context, boolean isVideo, File saveFile, long createTime) {
        // Builds one MediaStore row for an existing file: title and display name from the file
        // name, taken time in milliseconds, added and modified times in seconds, absolute path,
        // byte size, and image/jpg as the MIME type even when isVideo is true. The row goes into
        // the external video or image table.
        ContentResolver mContentResolver = context.getContentResolver();

        // A createTime of 0 means now; the handler passes 0, so DATE_TAKEN becomes the current
        // time in milliseconds.
        long sys_time = (createTime == 0 ? System.currentTimeMillis() : createTime);

        ContentValues values = new ContentValues();
        values.put(isVideo ? MediaStore.Video.Media.TITLE : MediaStore.Images.Media.TITLE, saveFile.getName());
        values.put(isVideo ? MediaStore.Video.Media.DISPLAY_NAME : MediaStore.Images.Media.DISPLAY_NAME, saveFile.getName());
        values.put(isVideo ? MediaStore.Video.Media.DATE_TAKEN : MediaStore.Images.ImageColumns.DATE_TAKEN, sys_time);
        // Added and modified dates are in seconds.
        values.put(isVideo ? MediaStore.Video.Media.DATE_MODIFIED : MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(isVideo ? MediaStore.Video.Media.DATE_ADDED : MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (!isVideo) {
            // Orientation is set only for images; the video table gets no such column.
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        }

        values.put(isVideo ? MediaStore.Video.Media.DATA : MediaStore.Images.ImageColumns.DATA, saveFile.getAbsolutePath());
        values.put(isVideo ? MediaStore.Video.Media.SIZE : MediaStore.Images.ImageColumns.SIZE, saveFile.length());
        String value = "image/jpg";
        values.put(isVideo ? MediaStore.Video.Media.MIME_TYPE : MediaStore.Images.Media.MIME_TYPE, value);
        mContentResolver.insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void scanFile(Context context, File file) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanIntent);
    }
}
