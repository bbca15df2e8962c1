package com.lannovo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One material of the material server (api/v1/file/list): its file (a zip or a picture), cover,
 * size and, for templates, how many pictures, videos and texts it needs.
 */
public class DataBean implements Parcelable {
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

    /** A material drawn from the app's own resources (coverId is the drawable's id). */
    public DataBean(String id, String name, int coverId) {
        this.id = id;
        this.name = name;
        this.coverId = String.valueOf(coverId);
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

    /** A cover drawn from the app's own resources, for a material kept in the app. */
    public void setCoverId(int coverId) {
        this.coverId = String.valueOf(coverId);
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

    /** Parcelled inside the doodle pen's Config. */
    protected DataBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        file = in.readString();
        cover = in.readString();
        coverId = in.readString();
        desc = in.readString();
        width = in.readInt();
        height = in.readInt();
        updatetime = in.readLong();
        picture_need = in.readInt();
        video_need = in.readInt();
        text_need = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(file);
        dest.writeString(cover);
        dest.writeString(coverId);
        dest.writeString(desc);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(updatetime);
        dest.writeInt(picture_need);
        dest.writeInt(video_need);
        dest.writeInt(text_need);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
        @Override
        public DataBean createFromParcel(Parcel in) {
            return new DataBean(in);
        }

        @Override
        public DataBean[] newArray(int size) {
            return new DataBean[size];
        }
    };
}
