/*
 * Holds the fields returned by an Alipay authorization, plus two identifiers filled in later: the
 * open id obtained from the server and this platform's own user id. Each field starts non-null,
 * and each setter replaces null with a default, so any value assigned through a setter is
 * non-null. resultCode and resultStatus default to "0" on null, and every other setter defaults to
 * "". toString prints all eight fields for logging.
 */
package com.rensavex.psimage.loginAndVip.alipay;

/**
 * 支付宝授权登录会返回用户数据，可以根据该用户数据进行相应的注册登录功能实现
 */
public class AliUser {
    //授权成功调用支付宝返回的app_id
    private String appId = "";
    //授权成功调用支付宝返回的result_code
    private String resultCode = "0";
    //授权成功调用支付宝返回的scope
    private String scope = "";
    //授权成功调用支付宝返回的state
    private String state = "";
    //授权成功调用支付宝返回的auth_code
    private String authCode = "";
    //授权成功调用支付宝返回的resultStatus
    private String resultStatus = "";
    //向支付宝服务器获取的用户aliPayOpenId  每个用户对应唯一
    private String aliPayOpenId = "";
    //自己平台上的用户id
    private String userId = "";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId == null ? "" : appId;
    }

    public String getResultCode() {
        return resultCode;
    }

    /**
     * Null becomes "0", matching the field's initial value.
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode == null ? "0" : resultCode;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope == null ? "" : scope;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state == null ? "" : state;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode == null ? "" : authCode;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * Null becomes "0" although the field starts as "", so a status never set reads "" while one
     * set to null reads "0".
     */
    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus == null ? "0" : resultStatus;
    }

    public String getAliPayOpenId() {
        return aliPayOpenId;
    }

    public void setAliPayOpenId(String aliPayOpenId) {
        this.aliPayOpenId = aliPayOpenId == null ? "" : aliPayOpenId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /**
     * Lists the eight fields in declaration order, each value wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "AliUser{" +
                "appId='" + appId + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", scope='" + scope + '\'' +
                ", state='" + state + '\'' +
                ", authCode='" + authCode + '\'' +
                ", resultStatus='" + resultStatus + '\'' +
                ", aliPayOpenId='" + aliPayOpenId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
