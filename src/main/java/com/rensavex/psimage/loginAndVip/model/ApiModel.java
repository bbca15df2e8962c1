package com.rensavex.psimage.loginAndVip.model;

/** The account endpoints' answer: code 200 on success, 1 for an existing account, msg otherwise. */
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
