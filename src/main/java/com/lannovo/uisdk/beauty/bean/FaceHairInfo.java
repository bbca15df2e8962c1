/*
 * A Parcelable value holding a face's hair sort and material ids and, optionally, the caption
 * layer that shows the hair. writeToParcel writes the two ids and then a 0/1 flag; only when a
 * layer is set does it add the layer's path, shown rect and angle. The Parcel constructor reads
 * these back in the same order and rebuilds the layer from them. copy keeps the ids and takes the
 * layer through the layer's own copy method.
 */
package com.lannovo.uisdk.beauty.bean;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.caption.CaptionLiteObject;

/** The hair style put on a face: its network sort and material ids and the layer that shows it. */
public class FaceHairInfo implements Parcelable {
    private String hairSortId;
    private String hairMaterialId;
    private CaptionLiteObject hair;

    public FaceHairInfo() {
    }

    public FaceHairInfo(String hairSortId, String hairMaterialId) {
        this.hairSortId = hairSortId;
        this.hairMaterialId = hairMaterialId;
    }

    protected FaceHairInfo(Parcel in) {
        hairSortId = in.readString();
        hairMaterialId = in.readString();
        // A flag of 1 means the layer fields follow, and they must be read in the order
        // writeToParcel wrote them: path, rect, angle.
        if (in.readInt() == 1) {
            String path = in.readString();
            RectF rect = in.readParcelable(RectF.class.getClassLoader());
            // The layer is rebuilt only from the path, rect and angle that writeToParcel stored.
            hair = new CaptionLiteObject(path, rect);
            hair.setAngle(in.readInt());
        }
    }

    public String getHairSortId() {
        return hairSortId;
    }

    public String getHairMaterialId() {
        return hairMaterialId;
    }

    public CaptionLiteObject getHair() {
        return hair;
    }

    public void setHair(CaptionLiteObject hair) {
        this.hair = hair;
    }

    /** The hair material chosen for the face (null, null for none). */
    public void setHair(String hairSortId, String hairMaterialId) {
        // Only the ids change here; any layer already set is kept.
        this.hairSortId = hairSortId;
        this.hairMaterialId = hairMaterialId;
    }

    public FaceHairInfo copy() {
        FaceHairInfo copy = new FaceHairInfo(hairSortId, hairMaterialId);
        copy.hair = hair == null ? null : hair.copy();
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hairSortId);
        dest.writeString(hairMaterialId);
        // With no layer, the parcel holds just the two ids and a 0, and the reader then skips the
        // layer fields.
        dest.writeInt(hair == null ? 0 : 1);
        if (hair != null) {
            dest.writeString(hair.getPath());
            dest.writeParcelable(hair.getShowRectF(), flags);
            dest.writeInt(hair.getAngle());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FaceHairInfo> CREATOR = new Creator<FaceHairInfo>() {
        @Override
        public FaceHairInfo createFromParcel(Parcel in) {
            return new FaceHairInfo(in);
        }

        @Override
        public FaceHairInfo[] newArray(int size) {
            return new FaceHairInfo[size];
        }
    };
}
