package com.rensavex.psimage.loginAndVip.alipay.net;

/**
 * http回调
 */
public interface OnHttpListener {
    /**
     * 返回数据
     */
    void onHttpSucceed(Response response);

    /**
     * 返回失败
     */
    void onHttpFailure(Response response);
}
