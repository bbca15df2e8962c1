/*
 * Stand-in for the WeChat OpenSDK's answer base (see IWXAPI): errCode 0 is success, -2 cancelled.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
}
