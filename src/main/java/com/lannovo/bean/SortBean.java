package com.lannovo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A category of the material server (api/v1/type/list), with the materials loaded for it and the
 * folder they were saved in. A parcel carries the id, name and folder (the template list hands a
 * sort to each of its pages).
 */
public class SortBean implements Parcelable {
    private String id;
    private String name;
    private String localPath;
    private List<DataBean> dataList;
    /** A local sort's picture (a drawable id), shown in place of the name; null for server sorts. */
    private String icon;

    public SortBean() {
    }

    public SortBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public SortBean(String id, String name, String icon) {
        this(id, name);
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    protected SortBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        localPath = in.readString();
    }

    public static final Creator<SortBean> CREATOR = new Creator<SortBean>() {
        @Override
        public SortBean createFromParcel(Parcel in) {
            return new SortBean(in);
        }

        @Override
        public SortBean[] newArray(int size) {
            return new SortBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(localPath);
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
