/*
 * Holds the settings of a grain texture and rebuilds a native DoodleObject.GrainTexture from them
 * against a given directory. The parcel layout is shared by writeToParcel and readFromParcel, so
 * both must keep the same field order. The parcel constructor only calls readFromParcel.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.io.File;

public class TextureGrain implements Parcelable {

    public final static Creator<TextureGrain> CREATOR = new Creator<TextureGrain>() {
        @Override
        public TextureGrain createFromParcel(Parcel in) {
            return new TextureGrain(in);
        }

        @Override
        public TextureGrain[] newArray(int size) {
            return new TextureGrain[size];
        }
    };
    String filename;
    int mode;
    float offsetX;
    float offsetY;
    boolean revert;
    float angle;
    float scale = 1.F;
    float ratio = 1.f;

    public TextureGrain() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The file is resolved inside path, and every stored setting is applied through the chained
     * setters.
     */
    public DoodleObject.GrainTexture getTexture(String path) {
        return new DoodleObject.GrainTexture(path + File.separator + filename).
                setMode(mode).setOffset(offsetX, offsetY).setFlipped(revert).
                setAngle(angle).setScale(scale).setRatio(ratio);
    }

    public void readFromParcel(Parcel dest) {
        filename = dest.readString();
        mode = dest.readInt();
        offsetX = dest.readFloat();
        offsetY = dest.readFloat();
        // The flip flag is stored as one byte, where any non-zero value means flipped.
        revert = dest.readByte() != 0;
        angle = dest.readFloat();
        scale = dest.readFloat();
        ratio = dest.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeInt(mode);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        // Written as a single byte to match readFromParcel.
        dest.writeByte((byte) (revert ? 1 : 0));
        dest.writeFloat(angle);
        dest.writeFloat(scale);
        dest.writeFloat(ratio);
    }

    protected TextureGrain(Parcel in) {
        readFromParcel(in);
    }
}
