/*
 * Collects a shai dan for one order. Each photo taken through TakePhotoActivity is previewed at
 * once, turned into Base64 off the main thread and uploaded, and every returned URL is added to
 * imgs. Commit checks that text was typed, then posts member, token, order id, text and the
 * comma-joined URLs. On success it shows the server's message, sets the result, using -1 when the
 * caller gave no position, and finishes.
 */
package com.bellavio.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.TakePhotoActivity;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.DeviceUtils;
import com.bellavio.auction.utils.TakePhotoUtil;
import com.bellavio.auction.utils.Utils;
import com.bumptech.glide.Glide;
import com.jph.takephoto.model.TResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * 晒单: text and photos about a won order ("order_id"). Each photo is uploaded as it is chosen;
 * a posted shai dan returns result 50 with the row's "position".
 */
public class ShaiDanActivity extends TakePhotoActivity {

    @BindView(R.id.content_et)
    EditText contentEt;
    @BindView(R.id.imgs_view)
    LinearLayout imgsView;

    /**
     * Filled only in upload callbacks, in the order the uploads answer, which may differ from the
     * order of the previews.
     */
    private final List<String> imgs = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shaidan);
    }

    @Override
    public void initData() {
        setTitle("晒单");
    }

    @Override
    public void takeSuccess(TResult result) {
        String path = result.getImage().getCompressPath();
        ImageView preview = new ImageView(mContext);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = DeviceUtils.dip2px(mContext, 80);
        // Inserted before the last child so the add button stays at the end; with three previews
        // and the button, the new preview goes to index 3.
        imgsView.addView(preview, imgsView.getChildCount() - 1, new LinearLayout.LayoutParams(size, size));
        Glide.with(this).load(path).into(preview);
        // Encoding a photo can be slow, so it runs on its own thread and hands the string back to
        // the UI thread for the request.
        new Thread(() -> {
            try {
                String img = Utils.bitmapToBase64(path);
                runOnUiThread(() -> upload(img));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void upload(String img) {
        HashMap<String, String> file = new HashMap<>();
        file.put("img", img);
        NetHelper.post(mContext, "api/upload/index", file, "上传图片失败",
                answer -> imgs.add(answer.optJSONObject("data").optString("img_url")));
    }

    @OnClick({R.id.add_img, R.id.commit_tv})
    public void onClick(View view) {
        if (view.getId() == R.id.add_img) {
            TakePhotoUtil.getInstance().onClick(1, getTakePhoto(), 750, 750, false);
            return;
        }
        String content = contentEt.getText().toString().trim();
        if (!Utils.noEmpty(content)) {
            CustomToast.showToast(mContext, "请输入晒单内容");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        map.put("order_id", getIntent().getStringExtra("order_id"));
        map.put("content", content);
        // A photo still uploading is not in imgs yet and so is not sent; with no photos the value
        // is an empty string.
        map.put("imgs", String.join(",", imgs));
        NetHelper.post(mContext, "api/Sunburn/addSunburn", map, "晒单失败", answer -> {
            CustomToast.showToast(mContext, answer.optString("msg"));
            setResult(50, new Intent().putExtra("position", getIntent().getIntExtra("position", -1)));
            finish();
        });
    }
}
