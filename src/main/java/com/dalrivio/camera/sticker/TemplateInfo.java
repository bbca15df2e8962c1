package com.dalrivio.camera.sticker;

/**
 * A sticker of a sort: its package's address, cover, name and update time, and once it is
 * downloaded and unpacked, the folder it lies in.
 */
public class TemplateInfo {
    private String url;
    private String iconPath;
    private String name;
    private String updatetime;
    private String dataPath;
    private boolean downLoading;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public boolean isDownLoading() {
        return downLoading;
    }

    public void setDownLoading(boolean downLoading) {
        this.downLoading = downLoading;
    }
}
