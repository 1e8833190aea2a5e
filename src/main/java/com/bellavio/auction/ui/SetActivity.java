/*
 * Runs the settings screen: it shows the app version and the cache size, clears the cache on
 * request, opens the about page, and logs the user out. Cache size is computed on a new background
 * thread and handed to the UI through a Handler. The result travels in the shared cache field, and
 * message 0 tells the handler to display it.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.utils.CacheUtil;
import com.bellavio.auction.utils.Utils;

public class SetActivity extends IBaseActivity {

    @BindView(R.id.cache_tv)
    TextView cacheTv;
    @BindView(R.id.version_tv)
    TextView versionTv;
    /**
     * Created in initData with the no-argument constructor, so handleMessage runs on the looper of
     * the thread that calls initData.
     */
    private Handler handler;
    /**
     * Shown until a background computation replaces it. The message is sent even when CacheUtil
     * throws, so a failed read leaves the previous value on screen.
     */
    private String cache="0K";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        whiteStatus=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
    }

    @Override
    public void initData() {
        setTitle("设置");
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        cacheTv.setText(cache);
                        break;
                }
            }
        };
        versionTv.setText("V"+ Utils.getVersionName(mContext));
        getCache();
    }

    @OnClick({R.id.gywm_tv, R.id.qlhc_view, R.id.exit_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gywm_tv:
                startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case R.id.qlhc_view:
                clearCache();
                break;
            case R.id.exit_tv:
                // Logout: User is marked logged out and cleared before MainActivity comes back.
                // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is brought
                // forward and the screens above it, this one included, are finished.
                User.setLogin(false);
                User.clear();
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    private void getCache(){
        new Thread(()->{
            try {
                cache = CacheUtil.getTotalCacheSize(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * Clears first and then measures again, so the label shows whatever remained after clearing.
     */
    private void clearCache(){
        new Thread(()->{
            try {
                CacheUtil.clearAllCache(mContext);
                cache = CacheUtil.getTotalCacheSize(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }).start();
    }
}
