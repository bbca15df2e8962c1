package com.lannovo.bean;

/**
 * One material of the material server (api/v1/file/list): its file (a zip or a picture), cover,
 * size and, for templates, how many pictures, videos and texts it needs.
 */
public class DataBean {
    private String id;
    private String name;
    private String file;
    private String cover;
    private String coverId;
    private String desc;
    private int width;
    private int height;
    private long updatetime;
    private int picture_need;
    private int video_need;
    private int text_need;

    public DataBean() {
    }

    /** A material kept in the app itself (an asset:// file). */
    public DataBean(String file, long updatetime) {
        this.file = file;
        this.updatetime = updatetime;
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

    public String getFile() {
        return file;
    }

    public String getCover() {
        return cover;
    }

    public String getCoverId() {
        return coverId;
    }

    public String getDesc() {
        return desc;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public int getPicture_need() {
        return picture_need;
    }

    public int getVideo_need() {
        return video_need;
    }

    public int getText_need() {
        return text_need;
    }
}
