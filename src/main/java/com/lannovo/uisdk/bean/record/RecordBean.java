/*
 * Holds one kept mask's name and folder path, both fixed at construction, and carries them through
 * a Parcel so the mask can travel in a Bundle or an Intent extra.
 */
package com.lannovo.uisdk.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

/** A kept mask: its name and the folder of its file. */
public class RecordBean implements Parcelable {
    private final String name;
    private final String path;

    public RecordBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, name then path; if either side
     * swapped the order, the path would land in name.
     */
    protected RecordBean(Parcel in) {
        name = in.readString();
        path = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordBean> CREATOR = new Creator<RecordBean>() {
        @Override
        public RecordBean createFromParcel(Parcel in) {
            return new RecordBean(in);
        }

        @Override
        public RecordBean[] newArray(int size) {
            return new RecordBean[size];
        }
    };
}
