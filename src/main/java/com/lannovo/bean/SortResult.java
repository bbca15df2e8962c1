package com.lannovo.bean;

import java.util.List;

/**
 * The material server's answer to api/v1/type/list: the categories of a material type.
 */
public class SortResult {
    private int code;
    private String msg;
    private List<SortBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<SortBean> getData() {
        return data;
    }
}
