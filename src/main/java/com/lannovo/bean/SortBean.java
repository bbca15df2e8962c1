package com.lannovo.bean;

import java.util.List;

/**
 * A category of the material server (api/v1/type/list), with the materials loaded for it and the
 * folder they were saved in.
 */
public class SortBean {
    private String id;
    private String name;
    private String localPath;
    private List<DataBean> dataList;

    public SortBean() {
    }

    public SortBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public List<DataBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataBean> dataList) {
        this.dataList = dataList;
    }
}
