/*
 * Holds one ID photo specification: an id, a title, an int type, and separate width and height
 * pairs for electronic and printed output. Fields are read and written through plain getters and
 * setters. The class also moves across Android Parcels: writeToParcel writes the seven fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. A null title read from a parcel comes back as an empty string.
 */
package com.rensavex.psimage.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class IdPhotoModel implements Parcelable {
    /**
     * Android finds this public static field by its name, CREATOR, and uses it to rebuild
     * instances and arrays from a Parcel.
     */
    public static final CREATOR CREATOR = new CREATOR();
    private long id;
    /**
     * Starts as "" so that a model built with the no-argument constructor returns a non-null
     * title. setTitle still accepts null.
     */
    private String title = "";
    private int type;
    private int electronicWidth;
    private int electronicHeight;
    private int printingWidth;
    private int printingHeight;

    public IdPhotoModel() {
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them: a long id, the title
     * string, then five ints. Reordering either side would shift every later value into the wrong
     * field.
     */
    public IdPhotoModel(Parcel parcel) {
        this();
        this.id = parcel.readLong();
        String readString = parcel.readString();
        // If the parcel holds a null title, for example after setTitle(null) and a round trip, the
        // title becomes "".
        this.title = readString == null ? "" : readString;
        this.type = parcel.readInt();
        this.electronicWidth = parcel.readInt();
        this.electronicHeight = parcel.readInt();
        this.printingWidth = parcel.readInt();
        this.printingHeight = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // Returns no special content flags because the model only holds primitives and a string.
        return 0;
    }

    /**
     * @return the electronicHeight
     */
    public final int getElectronicHeight() {
        return this.electronicHeight;
    }

    /**
     * @return the electronicWidth
     */
    public final int getElectronicWidth() {
        return this.electronicWidth;
    }

    /**
     * @return the id
     */
    public final long getId() {
        return this.id;
    }

    /**
     * @return the printingHeight
     */
    public final int getPrintingHeight() {
        return this.printingHeight;
    }

    /**
     * @return the printingWidth
     */
    public final int getPrintingWidth() {
        return this.printingWidth;
    }

    /**
     * @return the title
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * @return the type
     */
    public final int getType() {
        return this.type;
    }

    /**
     * @param electronicHeight the electronicHeight to set
     */
    public final void setElectronicHeight(int electronicHeight) {
        this.electronicHeight = electronicHeight;
    }

    /**
     * @param electronicWidth the electronicWidth to set
     */
    public final void setElectronicWidth(int electronicWidth) {
        this.electronicWidth = electronicWidth;
    }

    /**
     * @param id the id to set
     */
    public final void setId(long id) {
        this.id = id;
    }

    /**
     * @param printingHeight the printingHeight to set
     */
    public final void setPrintingHeight(int printingHeight) {
        this.printingHeight = printingHeight;
    }

    /**
     * @param printingWidth the printingWidth to set
     */
    public final void setPrintingWidth(int printingWidth) {
        this.printingWidth = printingWidth;
    }

    /**
     * @param title the title to set
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param type the type to set
     */
    public final void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must mirror the Parcel constructor. If a field is added, it has to be
        // written and read at the same position.
        parcel.writeLong(this.id);
        parcel.writeString(this.title);
        parcel.writeInt(this.type);
        parcel.writeInt(this.electronicWidth);
        parcel.writeInt(this.electronicHeight);
        parcel.writeInt(this.printingWidth);
        parcel.writeInt(this.printingHeight);
    }

    public static final class CREATOR
    implements Parcelable.Creator<IdPhotoModel> {
        /**
         * The private constructor means the static CREATOR field is the only instance.
         */
        private CREATOR() {
        }

        @Override
        public IdPhotoModel createFromParcel(Parcel parcel) {
            return new IdPhotoModel(parcel);
        }

        @Override
        public IdPhotoModel[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, as the
            // Parcelable.Creator contract expects.
            return new IdPhotoModel[size];
        }
    }
}
