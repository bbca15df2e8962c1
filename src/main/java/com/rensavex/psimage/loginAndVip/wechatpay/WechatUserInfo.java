package com.rensavex.psimage.loginAndVip.wechatpay;

/** WeChat's answer to sns/userinfo; errcode is set when it fails. */
public class WechatUserInfo {
    public String openid;
    public String nickname;
    public String errcode;
}
