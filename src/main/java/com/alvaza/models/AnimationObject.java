/*
 * Holds one key frame's time, rectangle and rotation and round-trips them through a Parcel, where
 * the constructor must read float, rect, int in the same order writeToParcel writes them.
 */
package com.alvaza.models;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key frame of an object's movement: when, where (as a rect relative to the preview) and at
 * which rotation.
 */
public class AnimationObject implements Parcelable {
    private float atTime;
    /**
     * Starts as an empty rect so a key frame made without a position still has one to read.
     */
    private RectF rectPosition = new RectF();
    private int rotate;

    public AnimationObject(float atTime) {
        this.atTime = atTime;
    }

    protected AnimationObject(Parcel in) {
        atTime = in.readFloat();
        // The RectF class loader lets the Parcel rebuild the rect that writeParcelable stored.
        rectPosition = in.readParcelable(RectF.class.getClassLoader());
        rotate = in.readInt();
    }

    public float getAtTime() {
        return atTime;
    }

    public RectF getRectPosition() {
        return rectPosition;
    }

    public AnimationObject setRectPosition(RectF rectPosition) {
        // Keeps the caller's rect object itself, so later changes to it move this key frame too.
        this.rectPosition = rectPosition;
        return this;
    }

    public int getRotate() {
        return rotate;
    }

    public AnimationObject setRotate(int rotate) {
        this.rotate = rotate;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(atTime);
        dest.writeParcelable(rectPosition, flags);
        dest.writeInt(rotate);
    }

    public static final Creator<AnimationObject> CREATOR = new Creator<AnimationObject>() {
        @Override
        public AnimationObject createFromParcel(Parcel in) {
            return new AnimationObject(in);
        }

        @Override
        public AnimationObject[] newArray(int size) {
            return new AnimationObject[size];
        }
    };
}
