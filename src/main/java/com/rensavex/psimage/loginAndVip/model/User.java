package com.rensavex.psimage.loginAndVip.model;

/**
 * The signed-in user as the server returns it (api/dologin, api/doRegister, api/updatePsw,
 * api/updateVip); the app keeps it with the password hash that was sent.
 */
public class User {
    private String id;
    private String username;
    private String password;
    private String nickName;
    /** 1 account, 2 WeChat, 3 QQ, 4 Huawei, 5 mobile one-tap, 6 SMS code. */
    private String loginType;
    /** 1 for a VIP. */
    private int isVip;
    private String vipType;
    private String orderNo;
    /** A purchase whose VIP update failed; UserManager retries it with vipType and orderNo. */
    private boolean isOpenVipFaild;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getVipType() {
        return vipType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public boolean isOpenVipFaild() {
        return isOpenVipFaild;
    }
}
