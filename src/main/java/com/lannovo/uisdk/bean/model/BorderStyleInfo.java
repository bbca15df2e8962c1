package com.lannovo.uisdk.bean.model;

import com.lannovo.bean.SortBean;

/**
 * A frame from the material server: its name, file and cover addresses, the downloaded file
 * (null until downloaded) and the sort it belongs to.
 */
public class BorderStyleInfo {
    private final String name;
    private final String url;
    private final String cover;
    private final String localpath;
    private SortBean sortBean;

    public BorderStyleInfo(String name, String url, String cover, String localpath) {
        this.name = name;
        this.url = url;
        this.cover = cover;
        this.localpath = localpath;
    }

    public String getCover() {
        return cover;
    }

    public String getLocalpath() {
        return localpath;
    }

    public SortBean getSortBean() {
        return sortBean;
    }

    public void setSortBean(SortBean sortBean) {
        this.sortBean = sortBean;
    }
}
