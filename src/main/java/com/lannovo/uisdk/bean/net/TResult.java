package com.lannovo.uisdk.bean.net;

import java.util.List;

/**
 * One category's items from the material server: the category id with its list.
 */
public class TResult<T> {
    private final String id;
    private final List<T> list;

    public TResult(String id, List<T> list) {
        this.id = id;
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }
}
