package com.lannovo.bean;

/**
 * The material server's answer to api/v1/ugc/create: code 0 when the template was taken.
 */
public class UploadResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
