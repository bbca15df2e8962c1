package com.dalrivio.camera.sticker;

/**
 * A liked item as RecordLikeData stores it: cover, address, name, update time and the kind of
 * material (the view model's _TYPE).
 */
public class LikeInfo {
    private final String cover;
    private final String url;
    private final String name;
    private final String updateTime;
    private final int type;

    public LikeInfo(String cover, String url, String name, String updateTime, int type) {
        this.cover = cover;
        this.url = url;
        this.name = name;
        this.updateTime = updateTime;
        this.type = type;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getType() {
        return type;
    }
}
