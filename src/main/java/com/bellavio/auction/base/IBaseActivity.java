package com.bellavio.auction.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.net.PushSocket;
import com.bellavio.auction.ui.LoginActivity;
import com.bellavio.auction.utils.ActivityManager;
import com.bellavio.auction.widget.LoadDialog;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: a title bar above the screen's layout, views bound by ButterKnife, then
 * initData. Subclasses set whiteStatus before setContentView runs.
 */
public abstract class IBaseActivity extends AppCompatActivity {

    protected Context mContext;
    /** White status bar with dark icons; off gives a bar in the theme's colour. */
    protected boolean whiteStatus = true;
    protected TextView actionTitle;
    protected TextView actionMore;
    private View actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityManager.getActivityManager().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content));
        actionBar = findViewById(R.id.action_bar);
        actionTitle = findViewById(R.id.action_title);
        actionMore = findViewById(R.id.action_more);
        findViewById(R.id.action_back).setOnClickListener(v -> finish());
        actionMore.setOnClickListener(v -> moreListener());
        ButterKnife.bind(this);
        // whiteStatus is read here, not in onCreate, so a subclass may still set it after super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            if (whiteStatus) {
                window.setStatusBarColor(Color.WHITE);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }
        initData();
    }

    /** Screen setup; runs once the views are bound. */
    public abstract void initData();

    public void setTitle(String title) {
        actionTitle.setText(title);
    }

    public void showActionBar(boolean show) {
        actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows the title bar's right-hand label. */
    public void setActionMoreContent(String content) {
        actionMore.setText(content);
        actionMore.setVisibility(View.VISIBLE);
    }

    /** Called when the title bar's right-hand label is tapped. */
    public void moreListener() {
    }

    /** Writes a text frame to the app's push channel. */
    public void send(String text) {
        PushSocket.send(text);
    }

    public void startLogin() {
        startActivity(new Intent(mContext, LoginActivity.class));
    }

    /** Calls permissionSuccess at once when all are granted, else asks the user. */
    public void requestPermission(String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        permissionSuccess(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionFail(requestCode);
                return;
            }
        }
        permissionSuccess(requestCode);
    }

    public void permissionSuccess(int requestCode) {
    }

    public void permissionFail(int requestCode) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadDialog.dismiss(this);
        ActivityManager.getActivityManager().removeActivity(this);
    }
}
