/*
 * Stand-in for the WeChat OpenSDK (not served by any registry here): the calls the app makes. There
 * is no WeChat app on this machine, so no request reaches it and no answer comes back.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands the request to the WeChat app; false when it can't be sent. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent that started the callback activity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
