package com.lannovo.bean;

import java.util.List;

/**
 * One page of materials: its number, the last page's number, and the materials on it.
 */
public class PageData {
    private int current_page;
    private int last_page;
    private List<DataBean> data;

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }

    public List<DataBean> getData() {
        return data;
    }
}
