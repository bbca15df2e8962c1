/*
 * Stores one immutable touch sample and turns it into a scaled editor point, or into a Parcel and
 * back; the Parcel constructor and writeToParcel must keep the same field order.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

/**
 * One touch point of a stroke: position relative to the canvas (0..1), pressure and time.
 */
public class PointInfo implements Parcelable {
    private final float x;
    private final float y;
    private final float force;
    private final long time;

    public PointInfo(float x, float y, float force, long time) {
        this.x = x;
        this.y = y;
        this.force = force;
        this.time = time;
    }

    protected PointInfo(Parcel in) {
        // Java evaluates arguments left to right, so the reads run x, y, force, time, matching
        // writeToParcel.
        this(in.readFloat(), in.readFloat(), in.readFloat(), in.readLong());
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getPressure() {
        return force;
    }

    public long getTime() {
        return time;
    }

    /** The point scaled to a canvas of the given size. */
    public DoodleObject.TimedPoint getEventInfo(float scaleW, float scaleH) {
        // Only the position is scaled: with x 0.5 and scaleW 1080 the point lands at 540; pressure
        // and time pass through unchanged.
        return new DoodleObject.TimedPoint(x * scaleW, y * scaleH, force, time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(force);
        dest.writeLong(time);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild single points and arrays of them.
     */
    public static final Creator<PointInfo> CREATOR = new Creator<PointInfo>() {
        @Override
        public PointInfo createFromParcel(Parcel in) {
            return new PointInfo(in);
        }

        @Override
        public PointInfo[] newArray(int size) {
            return new PointInfo[size];
        }
    };
}
