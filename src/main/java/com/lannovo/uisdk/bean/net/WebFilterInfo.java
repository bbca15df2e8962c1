/*
 * Carries one downloadable filter's server fields, all fixed when it is built. Two values can be
 * set later: the local path, once the file is downloaded, and mId.
 */
package com.lannovo.uisdk.bean.net;

/**
 * A filter of the material server (FilterVM): its sort (group), address, cover and name, and the
 * local file once downloaded (null until then).
 */
public class WebFilterInfo {
    private final String groupId;
    private final String id;
    private final String url;
    private final String cover;
    private final String name;
    /**
     * The only server field that is not final; setLocalPath fills it after the download.
     */
    private String localPath;
    private final long updateTime;
    /**
     * 0 until setMId is called.
     */
    private int mId;

    /**
     * localPath may be passed as null and filled in later through setLocalPath.
     */
    public WebFilterInfo(String groupId, String id, String url, String cover, String name, String localPath, long updateTime) {
        this.groupId = groupId;
        this.id = id;
        this.url = url;
        this.cover = cover;
        this.name = name;
        this.localPath = localPath;
        this.updateTime = updateTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMId(int mId) {
        this.mId = mId;
    }
}
