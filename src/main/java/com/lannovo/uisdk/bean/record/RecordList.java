/*
 * Wraps a list of RecordBean so the whole set of kept masks travels through a Parcel as one value,
 * each element written and read with RecordBean's own parceling.
 */
package com.lannovo.uisdk.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The kept masks, stored as one value. */
public class RecordList implements Parcelable {
    private final List<RecordBean> list;

    public RecordList(List<RecordBean> list) {
        this.list = list;
    }

    /**
     * A new ArrayList is filled from the parcel through RecordBean.CREATOR, so an unparceled
     * RecordList has a list of its own rather than the sender's.
     */
    protected RecordList(Parcel in) {
        list = new ArrayList<>();
        in.readTypedList(list, RecordBean.CREATOR);
    }

    public List<RecordBean> getlist() {
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordList> CREATOR = new Creator<RecordList>() {
        @Override
        public RecordList createFromParcel(Parcel in) {
            return new RecordList(in);
        }

        @Override
        public RecordList[] newArray(int size) {
            return new RecordList[size];
        }
    };
}
