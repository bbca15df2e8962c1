/*
 * Records one doodle action as a list of points plus its own copy of the tool config and a fill
 * color, and turns it into a native brush option for drawing. startPaint, painting, paintingShape
 * and fillColor shape the point list. getDoodleOp then picks a region fill for a single point or a
 * stroke otherwise, and caches the result. Config, points and color go into a Parcel, and copy
 * round-trips through one.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.DoodleObject;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 */
@Keep
public class DoodleItem implements Parcelable {
    private final ArrayList<PointInfo> mPointList;
    private DoodleConfig mConfig;
    private int color;
    /**
     * Transient cache filled by getDoodleOp; it is not parcelled, so copies and items read from a
     * parcel build it again.
     */
    private transient DoodleObject.BrushOption mDoodleOp;

    /**
     * Copies the config so later edits to the caller's config don't change this item; a null
     * config leaves mConfig unset.
     */
    public DoodleItem(DoodleConfig config) {
        mPointList = new ArrayList<>();
        if (config != null)
            mConfig = config.copy();
    }

    /**
     * Scales each point into a timed point and sizes the brush by min(scaleW, scaleH) / 6, so
     * scales 1200 and 900 give 150. Without a config the stroke option is returned empty.
     */
    private DoodleObject.BrushOption.StrokeBrushOption getDoodleOpBrush(float scaleW, float scaleH) {
        DoodleObject.BrushOption.StrokeBrushOption strokeBrushOption = new DoodleObject.BrushOption.StrokeBrushOption();
        if (mConfig != null) {
            ArrayList<DoodleObject.TimedPoint> list = new ArrayList<>();
            for (PointInfo info : mPointList) {
                list.add(info.getEventInfo(scaleW, scaleH));
            }
            strokeBrushOption.setPoints(list);
            mConfig.initConfig(strokeBrushOption, Math.min(scaleW, scaleH) / 6f);
        }
        return strokeBrushOption;
    }

    /**
     * Uses only the first point, scaled by each axis; with no points the fill starts at (0, 0).
     */
    private DoodleObject.BrushOption.RegionBrushOption getDoodleOpFillColor(float scaleW, float scaleH) {
        int s = mPointList.size();
        float x = 0, y = 0;
        if (s > 0) {
            PointInfo pointInfo = mPointList.get(0);
            x = pointInfo.getX() * scaleW;
            y = pointInfo.getY() * scaleH;
        }
        return new DoodleObject.BrushOption.RegionBrushOption(x, y, color);
    }

    public DoodleItem copy() {
        DoodleItem item = new DoodleItem();
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        item.readFromParcel(parcel);
        parcel.recycle();
        return item;
    }

    public void fillColor(float x, float y, int color) {
        mPointList.clear();
        mPointList.add(new PointInfo(x, y, 1.0f, 0));
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public DoodleConfig getConfig() {
        return mConfig;
    }


    /**
     * The first call decides and caches: exactly one point gives a region fill, while zero or
     * several give a stroke. Later calls return the cached option even if the scales or points
     * have changed.
     */
    public DoodleObject.BrushOption getDoodleOp(float scaleW, float scaleH) {
        if (mDoodleOp == null) {
            if (mPointList.size() == 1) {
                mDoodleOp = getDoodleOpFillColor(scaleW, scaleH);
            } else {
                mDoodleOp = getDoodleOpBrush(scaleW, scaleH);
            }
        }
        return mDoodleOp;
    }

    public ArrayList<PointInfo> getPointList() {
        return mPointList;
    }

    public void painting(float x, float y, float force, long t) {
        mPointList.add(new PointInfo(x, y, force, t));
    }

    /**
     * Keeps only the first point and the newest one, so a shape is described by its start and
     * current end. On an empty list it adds a single point, which getDoodleOp then treats as a
     * fill.
     */
    public void paintingShape(float x, float y, float force, long t) {
        if (mPointList.size() > 0) {
            PointInfo info = mPointList.get(0);
            mPointList.clear();
            mPointList.add(info);
        }
        mPointList.add(new PointInfo(x, y, force, t));
    }

    /**
     * Appends to the current point list rather than replacing it, so the result matches the parcel
     * only on a fresh item.
     */
    public void readFromParcel(Parcel parcel) {
        mConfig = parcel.readParcelable(DoodleConfig.class.getClassLoader());
        ArrayList<PointInfo> pointInfos = parcel.createTypedArrayList(PointInfo.CREATOR);
        mPointList.addAll(pointInfos);
        this.color = parcel.readInt();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setConfig(DoodleConfig config) {
        mConfig = config;
    }

    public void setPointList(List<PointInfo> pointList) {
        mPointList.clear();
        if (pointList != null) {
            mPointList.addAll(pointList);
        }
    }

    public void startPaint(float x, float y, float force, long t) {
        mPointList.clear();
        mPointList.add(new PointInfo(x, y, force, t));
    }

    /**
     * The order config, points, color must match readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mConfig, flags);
        dest.writeTypedList(mPointList);
        dest.writeInt(this.color);
    }

    public DoodleItem() {
        mPointList = new ArrayList<>();
    }

    protected DoodleItem(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DoodleItem> CREATOR = new Parcelable.Creator<DoodleItem>() {
        @Override
        public DoodleItem createFromParcel(Parcel source) {
            return new DoodleItem(source);
        }

        @Override
        public DoodleItem[] newArray(int size) {
            return new DoodleItem[size];
        }
    };
}
