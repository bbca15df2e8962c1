/*
 * Stores a shader uniform's name, type tag and colour, plus an ordered list of time/value frames,
 * and writes them to and reads them from an Android Parcel. The Parcel constructor must read in
 * exactly the order writeToParcel writes: name, type, colour, frame count, then time and value for
 * each frame. copy builds new Frame objects, so the copy's list is independent of this one.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A named shader uniform of an effect ("float", "floatArray", or a colour), with its values over
 * time as frames.
 */
public class UniformParam implements Parcelable {
    private final String paramName;
    private final String type;
    private final int color;
    private final ArrayList<Frame> frameArray = new ArrayList<>();

    public UniformParam(String paramName, String type) {
        this(paramName, type, 0);
    }

    public UniformParam(String paramName, String type, int color) {
        this.paramName = paramName;
        this.type = type;
        this.color = color;
    }

    protected UniformParam(Parcel in) {
        paramName = in.readString();
        type = in.readString();
        color = in.readInt();
        // The count written ahead of the frames says how many float pairs follow; a count of 0
        // leaves the list empty.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the first float read is the time and the
            // second the value, matching writeToParcel.
            frameArray.add(new Frame(in.readFloat(), in.readFloat()));
        }
    }

    public static final Creator<UniformParam> CREATOR = new Creator<UniformParam>() {
        @Override
        public UniformParam createFromParcel(Parcel in) {
            return new UniformParam(in);
        }

        @Override
        public UniformParam[] newArray(int size) {
            return new UniformParam[size];
        }
    };

    public String getParamName() {
        return paramName;
    }

    public String getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns the live list, so callers adding to it change this uniform.
     */
    public ArrayList<Frame> getFrameArray() {
        return frameArray;
    }

    public UniformParam addFrame(Frame frame) {
        frameArray.add(frame);
        return this;
    }

    public UniformParam copy() {
        UniformParam copy = new UniformParam(paramName, type, color);
        for (Frame frame : frameArray) {
            copy.addFrame(new Frame(frame.time, frame.value));
        }
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paramName);
        dest.writeString(type);
        dest.writeInt(color);
        dest.writeInt(frameArray.size());
        for (Frame frame : frameArray) {
            dest.writeFloat(frame.time);
            dest.writeFloat(frame.value);
        }
    }

    /** One value of the uniform from time (seconds) on. */
    public static class Frame {
        public final float time;
        public final float value;

        public Frame(float time, float value) {
            this.time = time;
            this.value = value;
        }
    }
}
