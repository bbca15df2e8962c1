/*
 * Receives WeChat's callback intent and lets the SDK parse it and dispatch it here. Any response
 * is passed to WechatLogin's singleton, and then the screen closes.
 */
package com.rensavex.psimage.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensavex.psimage.loginAndVip.WechatLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat starts this activity with its answer to a sign-in request; it goes on to WechatLogin. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // If the SDK cannot handle the intent, nothing is dispatched, so the screen closes right
        // away.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so that getIntent returns it later as well.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // If there is no WechatLogin instance the response is dropped, but the screen still
        // closes.
        if (WechatLogin.getInstance() != null) {
            WechatLogin.getInstance().onResp(resp);
        }
        finish();
    }
}
