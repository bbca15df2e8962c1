/*
 * Holds one blur key frame and round-trips it through a Parcel as the type's ordinal, two floats
 * and the centre's x and y, read back in that order.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One key frame of a blur: its type, strength, inner radius and centre.
 */
public class BlurKeyframe implements Parcelable {
    private VisualFilterConfig.BlurConfig.BlurType blurType;
    private float intensity;
    private float innerRadius;
    /**
     * Final and changed in place: setCenterPointF alters this object, and getCenterPointF hands
     * out the live point, not a copy.
     */
    private final PointF centerPointF = new PointF(0.5f, 0.5f);

    public BlurKeyframe() {
        // Defaults to the first declared blur type.
        this(VisualFilterConfig.BlurConfig.BlurType.values()[0]);
    }

    public BlurKeyframe(VisualFilterConfig.BlurConfig.BlurType blurType) {
        this.blurType = blurType;
    }

    protected BlurKeyframe(Parcel in) {
        // The ordinal maps back correctly only while BlurType's constant order matches the
        // writer's; an index past the end throws ArrayIndexOutOfBoundsException.
        blurType = VisualFilterConfig.BlurConfig.BlurType.values()[in.readInt()];
        intensity = in.readFloat();
        innerRadius = in.readFloat();
        centerPointF.set(in.readFloat(), in.readFloat());
    }

    public VisualFilterConfig.BlurConfig.BlurType getBlurType() {
        return blurType;
    }

    public float getIntensity() {
        return intensity;
    }

    public BlurKeyframe setIntensity(float intensity) {
        this.intensity = intensity;
        return this;
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    public BlurKeyframe setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
        return this;
    }

    public PointF getCenterPointF() {
        return centerPointF;
    }

    public BlurKeyframe setCenterPointF(float x, float y) {
        centerPointF.set(x, y);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // blurType must not be null here, since ordinal is called on it; the one-argument
        // constructor stores whatever it is given.
        dest.writeInt(blurType.ordinal());
        dest.writeFloat(intensity);
        dest.writeFloat(innerRadius);
        dest.writeFloat(centerPointF.x);
        dest.writeFloat(centerPointF.y);
    }

    public static final Creator<BlurKeyframe> CREATOR = new Creator<BlurKeyframe>() {
        @Override
        public BlurKeyframe createFromParcel(Parcel in) {
            return new BlurKeyframe(in);
        }

        @Override
        public BlurKeyframe[] newArray(int size) {
            return new BlurKeyframe[size];
        }
    };
}
