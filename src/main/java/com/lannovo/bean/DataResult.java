package com.lannovo.bean;

import java.util.List;

/**
 * The material server's answer to api/v1/file/list: code 0 on success, and the materials.
 */
public class DataResult {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }
}
