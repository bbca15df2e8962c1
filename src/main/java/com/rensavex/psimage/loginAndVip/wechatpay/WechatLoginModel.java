package com.rensavex.psimage.loginAndVip.wechatpay;

/** WeChat's answer to sns/oauth2/access_token. */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
