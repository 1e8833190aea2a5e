/*
 * Edits the member's name and avatar. initData fills both from User. Picking a new avatar through
 * TakePhoto shows the compressed file at once and uploads it, keeping the returned url in thumb.
 * Saving posts the name and thumb, stores the returned user and closes the screen.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.bellavio.auction.R;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.TakePhotoActivity;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.TakePhotoUtil;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.jph.takephoto.model.TResult;

import java.util.HashMap;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * 个人资料: the member's name and avatar; a new avatar comes from the gallery and is uploaded.
 */
public class MineInfoActivity extends TakePhotoActivity {

    @BindView(R.id.header_img)
    CircleImageView headerImg;
    @BindView(R.id.name_et)
    EditText nameEt;

    /**
     * The url from the last finished upload; it is null until one returns and is sent as it stands
     * on save.
     */
    private String thumb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);
    }

    @Override
    public void initData() {
        setTitle("个人资料");
        nameEt.setText(User.getName());
        Glide.with(this).load(Utils.getImgUrl(User.getThumb())).error(R.drawable.normal_header).into(headerImg);
    }

    @Override
    public void takeSuccess(TResult result) {
        String path = result.getImage().getCompressPath();
        Glide.with(this).load(path).into(headerImg);
        // Encoding the image to Base64 reads the file, so it runs off the UI thread; the request
        // itself is started back on the UI thread.
        new Thread(() -> {
            try {
                HashMap<String, String> file = new HashMap<>();
                file.put("img", Utils.bitmapToBase64(path));
                runOnUiThread(() -> NetHelper.post(mContext, "api/upload/index", file, "上传图片失败",
                        answer -> thumb = answer.optJSONObject("data").optString("img_url")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @OnClick({R.id.header_img, R.id.save_tv})
    public void onClick(View view) {
        if (view.getId() == R.id.header_img) {
            TakePhotoUtil.getInstance().onClick(1, getTakePhoto(), 300, 300, true);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        map.put("name", nameEt.getText().toString());
        map.put("thumb", thumb);
        NetHelper.post(mContext, "api/member/editInfo", map, "保存失败", answer -> {
            // The returned data becomes the stored User, so other screens see the new name and
            // avatar.
            User.setUser(answer.optJSONObject("data"));
            CustomToast.showToast(mContext, answer.optString("msg"));
            finish();
        });
    }
}
