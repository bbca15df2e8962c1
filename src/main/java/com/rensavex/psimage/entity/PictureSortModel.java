/*
 * Immutable pair of a path string and a long flag that can move across Android Parcels.
 * writeToParcel writes the path and then the flag. The Parcel constructor reads them back in that
 * order, and a null path becomes "". The flag has no getter, so it is only carried through the
 * parcel.
 */
package com.rensavex.psimage.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class PictureSortModel
implements Parcelable {
    public static final CREATOR CREATOR = new CREATOR();
    private final String path;
    private final long flag;

    public PictureSortModel(Parcel parcel) {
        // Java evaluates arguments from left to right, so the string is read before the long. This
        // matches the order used in writeToParcel.
        this(PictureSortModel.readNonNullString(parcel), parcel.readLong());
    }

    public PictureSortModel(String path, long flag) {
        this.path = path;
        this.flag = flag;
    }

    /**
     * Turns a null string from the parcel into "" so the path is never null after unparcelling.
     */
    private static final String readNonNullString(Parcel parcel) {
        String value = parcel.readString();
        if (value == null) {
            value = "";
        }
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getPath() {
        return this.path;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This must stay in step with the Parcel constructor: the path first, then the flag.
        parcel.writeString(this.path);
        parcel.writeLong(this.flag);
    }

    public static final class CREATOR
    implements Parcelable.Creator<PictureSortModel> {
        private CREATOR() {
        }

        @Override
        public PictureSortModel createFromParcel(Parcel parcel) {
            return new PictureSortModel(parcel);
        }

        @Override
        public PictureSortModel[] newArray(int size) {
            return new PictureSortModel[size];
        }
    }
}
