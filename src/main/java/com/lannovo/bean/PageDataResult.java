package com.lannovo.bean;

/**
 * The material server's answer to a paged api/v1/file/list (pagination=true).
 */
public class PageDataResult {
    private int code;
    private String msg;
    private PageData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public PageData getData() {
        return data;
    }
}
