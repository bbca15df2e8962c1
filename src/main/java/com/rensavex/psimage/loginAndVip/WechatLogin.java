/*
 * Wraps the WeChat SDK's authorization flow. init registers the app once and keeps one shared
 * instance. wechatLogin stores the callback and sends an authorization request for the user-info
 * scope. Other code must pass the SDK's response into onResp, which routes the result to that
 * stored callback.
 */
package com.rensavex.psimage.loginAndVip;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatLogin {
    private static WechatLogin sWechatLogin;
    private final IWXAPI mWXApi;
    private WechatLoginResultCallBack callBack;

    /**
     * The constructor is public, so init's single-instance check only covers instances created
     * through init.
     */
    public WechatLogin(Context context,String appId){
        mWXApi= WXAPIFactory.createWXAPI(context,null);
        mWXApi.registerApp(appId);
    }

    public static void init(Context context,String appId){
        if(sWechatLogin==null){
            sWechatLogin =new WechatLogin(context,appId);
        }
    }
    /**
     * Returns null until init has run.
     */
    public static WechatLogin getInstance(){
        return sWechatLogin;
    }

    public void wechatLogin(WechatLoginResultCallBack wechatLoginResultCallBack){
        // Only the latest callback is kept; a second call made before a response replaces the
        // first callback.
        callBack=wechatLoginResultCallBack;
        SendAuth.Req req=new SendAuth.Req();
        req.scope="snsapi_userinfo";
        req.state="wechat_sdk_demo_test";
        mWXApi.sendReq(req);
    }

    /**
     * Requires wechatLogin to have run first so that callBack is set. errCode 0 passes the
     * authorization code on, -2 is reported as a cancel, and any other code as an error.
     */
    public void onResp(BaseResp resp){
        if(resp.errCode==0){
            String code = ((SendAuth.Resp)resp).code;
            callBack.onSuccess(code);
        }else if(resp.errCode==-2){
            callBack.onCancel();
        }else {
            callBack.onError();
        }
    }

    public interface WechatLoginResultCallBack{
        void onSuccess(String code);
        void onCancel();
        void onError();
    }
}
