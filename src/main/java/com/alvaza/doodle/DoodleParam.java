/*
 * Holds the per-stroke shape mode, size, color, opacity and hardness, with chainable setters, and
 * applies size, color and opacity to a DoodleObject or a stroke option. Hardness is not applied
 * here; DoodleConfig reads it when building a brush. DoodleConfig also sets a shape id only when
 * the shape mode is 0 or more. Values copy between instances through setDoodleParam and travel in
 * a Parcel in a fixed order.
 */
package com.alvaza.doodle;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.DoodleObject;

/**
 * @hide <br>
 * DoodleParam
 */
@Keep
public class DoodleParam implements Parcelable {
    private int shapeMode;
    private float size;
    private int color;
    private float opacity;
    private float hardness;

    public DoodleParam() {
        // -1 means no shape, since isShape and getBrush in DoodleConfig test for 0 or more.
        shapeMode = -1;
        size = 1.0f;
        color = Color.WHITE;
        opacity = 1f;
        hardness = 0;
    }

    /**
     * Only the size is scaled: size 1.0 with scaleWH 150 gives 150. A null object is ignored.
     */
    void config(DoodleObject object, float scaleWH) {
        if (object != null) {
            object.setSize(size * scaleWH)
                    .setColor(color)
                    .setOpacity(opacity);
        }
    }

    public int getColor() {
        return color;
    }

    public float getHardness() {
        return hardness;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getShapeMode() {
        return shapeMode;
    }

    public float getSize() {
        return size;
    }

    /**
     * Reads in the order writeToParcel writes: shape mode, size, color, opacity, hardness.
     */
    public void readFromParcel(Parcel parcel) {
        this.shapeMode = parcel.readInt();
        this.size = parcel.readFloat();
        this.color = parcel.readInt();
        this.opacity = parcel.readFloat();
        this.hardness = parcel.readFloat();
    }

    public DoodleParam setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * Copies the values rather than keeping the reference, so whoever holds this instance sees the
     * change; null leaves everything as it is.
     */
    public void setDoodleParam(DoodleParam param) {
        if (param != null) {
            this.shapeMode = param.getShapeMode();
            this.size = param.getSize();
            this.color = param.getColor();
            this.opacity = param.getOpacity();
            this.hardness = param.getHardness();
        }
    }

    public DoodleParam setHardness(float hardness) {
        this.hardness = hardness;
        return this;
    }

    public DoodleParam setOpacity(float opacity) {
        this.opacity = opacity;
        return this;
    }

    public DoodleParam setShapeMode(int mode) {
        this.shapeMode = mode;
        return this;
    }

    public DoodleParam setSize(float size) {
        this.size = size;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.shapeMode);
        dest.writeFloat(this.size);
        dest.writeInt(this.color);
        dest.writeFloat(this.opacity);
        dest.writeFloat(this.hardness);
    }

    /**
     * Applies the same values as the DoodleObject overload, here to a stroke option.
     */
    void config(DoodleObject.BrushOption.StrokeBrushOption strokeBrushOption, float scaleWH) {
        if (strokeBrushOption != null) {
            strokeBrushOption.setSize(size * scaleWH)
                    .setColor(color)
                    .setOpacity(opacity);
        }
    }

    protected DoodleParam(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DoodleParam> CREATOR = new Parcelable.Creator<DoodleParam>() {
        @Override
        public DoodleParam createFromParcel(Parcel source) {
            return new DoodleParam(source);
        }

        @Override
        public DoodleParam[] newArray(int size) {
            return new DoodleParam[size];
        }
    };
}
