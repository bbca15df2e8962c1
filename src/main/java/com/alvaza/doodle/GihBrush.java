/*
 * Describes a brush loaded from a file under a root directory. Its settings are auto, mid point,
 * brightness and contrast adjustments, plus revert-mask and color-as-mask flags. createBrush
 * builds a new native brush from that file and these settings, then passes it to the inherited
 * config. Parcelling writes the base class fields first, then these fields in a fixed order that
 * the Parcel constructor reads back.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.io.File;

/**
 * @hide <br>
 * Gih Brush
 */
public class GihBrush extends BrushDefinition {
    String filename;
    boolean auto;
    int midPoint;
    float brightness;
    float contrast;
    boolean colorAsMask;
    boolean revert;

    public GihBrush() {
        auto = false;
        midPoint = 0;
        brightness = 0;
        contrast = 0;
        colorAsMask = false;
        revert = false;
    }

    @Override
    protected DoodleObject.BrushBase createBrush(String rootPath) {
        GihBrush gih = this;
        DoodleObject.GihBrush brush = new DoodleObject.GihBrush(rootPath + File.separator + gih.filename);
        brush.setAdjustments(gih.auto, gih.midPoint, gih.brightness, gih.contrast)
                .setRevertMask(gih.revert)
                .setColorAsMask(gih.colorAsMask);
        config(brush);
        return brush;
    }

    /**
     * The fields written after super must stay in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.filename);
        dest.writeByte(this.auto ? (byte) 1 : (byte) 0);
        dest.writeInt(this.midPoint);
        dest.writeFloat(this.brightness);
        dest.writeFloat(this.contrast);
        dest.writeByte(this.colorAsMask ? (byte) 1 : (byte) 0);
        dest.writeByte(this.revert ? (byte) 1 : (byte) 0);
    }

    protected GihBrush(Parcel in) {
        super(in);
        this.filename = in.readString();
        this.auto = in.readByte() != 0;
        this.midPoint = in.readInt();
        this.brightness = in.readFloat();
        this.contrast = in.readFloat();
        this.colorAsMask = in.readByte() != 0;
        this.revert = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GihBrush> CREATOR = new Parcelable.Creator<GihBrush>() {
        @Override
        public GihBrush createFromParcel(Parcel source) {
            return new GihBrush(source);
        }

        @Override
        public GihBrush[] newArray(int size) {
            return new GihBrush[size];
        }
    };
}
