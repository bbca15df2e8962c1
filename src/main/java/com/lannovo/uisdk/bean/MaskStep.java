/*
 * Parcelable pair of a mask template path and a MaskObject, built through the public two-argument
 * constructor or from a Parcel.
 */
package com.lannovo.uisdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.MaskObject;

public class MaskStep implements Parcelable {
    String mask;//模板路径
    MaskObject mMaskObject;

    protected MaskStep(Parcel in) {
        // Fields are read in the order writeToParcel writes them, path first and then the
        // MaskObject, which is loaded with MaskObject's class loader.
        mask = in.readString();
        mMaskObject = in.readParcelable(MaskObject.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mask);
        // writeParcelable also accepts null, and readParcelable restores it as null.
        dest.writeParcelable(mMaskObject, flags);
    }

    public static final Creator<MaskStep> CREATOR = new Creator<MaskStep>() {
        @Override
        public MaskStep createFromParcel(Parcel in) {
            return new MaskStep(in);
        }

        @Override
        public MaskStep[] newArray(int size) {
            return new MaskStep[size];
        }
    };

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public MaskObject getMaskObject() {
        return mMaskObject;
    }

    public void setMaskObject(MaskObject maskObject) {
        mMaskObject = maskObject;
    }

    public MaskStep(String mask, MaskObject maskObject) {
        this.mask = mask;
        mMaskObject = maskObject;
    }
}
