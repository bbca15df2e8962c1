/*
 * Stand-in for the WeChat OpenSDK's request base (see IWXAPI).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
