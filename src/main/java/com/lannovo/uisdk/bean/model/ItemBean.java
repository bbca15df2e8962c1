package com.lannovo.uisdk.bean.model;

import com.lannovo.bean.DataBean;

/**
 * One material item (a font, a hair style, a canvas style) from the material server: its file
 * address, the downloaded copy (null until downloaded), the name shown and the sort it came from.
 */
public class ItemBean {
    private final String file;
    private String name;
    private String localPath;
    private String sortId;

    public ItemBean(DataBean dataBean) {
        file = dataBean.getFile();
        name = dataBean.getName();
    }

    public String getFile() {
        return file;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }
}
