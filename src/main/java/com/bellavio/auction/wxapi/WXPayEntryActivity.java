/*
 * Receives the WeChat payment callback intent and turns it into the app's own signals. onCreate
 * builds the API for the app id and passes it the launching intent. onNewIntent does the same for
 * an instance that is reused. The SDK then calls onResp, which picks one outcome from the error
 * code and closes the screen.
 */
package com.bellavio.auction.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.utils.CustomToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where the WeChat app hands back a payment's result: a paid order is told to the paying screens
 * by the local "paysucc" broadcast; otherwise the user is told why not.
 */
public class WXPayEntryActivity extends IBaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate, so onNewIntent depends on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_layout);
        api = WXAPIFactory.createWXAPI(this, WeiXApp.APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return the latest callback rather than the one that
        // first started this screen.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void initData() {
        showActionBar(false);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("paysucc"));
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            CustomToast.showToast(mContext, "支付已取消");
        } else {
            CustomToast.showToast(mContext, "支付失败");
        }
        // Reached in all three branches, so the screen never stays open after a result.
        finish();
    }
}
