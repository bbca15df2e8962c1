/*
 * Describes an image to fill into a region, taken either from a file path or from a media object's
 * group, with an optional clip rectangle. getFillImage scales region and clip and builds a mask
 * brush option once, keeping it until the path or group changes. Only path, region and clip go
 * into a Parcel. The group and the cached option are transient and are lost in that round trip.
 */
package com.alvaza.doodle;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;

/**
 * @hide
 */
@Keep
public class FillImage implements Parcelable {

    private String path;
    private RectF region;
    /**
     * Taken from the media object in one constructor or set through setGroup; it is not parcelled.
     */
    private transient MGroup group;
    private RectF clip;
    /**
     * Cached mask option; setPath clears it, and so does setGroup when the group actually changes.
     */
    private transient DoodleObject.BrushOption.MaskBrushOption fillImage;


    public FillImage(String path, RectF region) {
        this.path = path;
        this.region = region;
    }

    public FillImage(String path, RectF region, RectF clip) {
        this.path = path;
        this.region = region;
        this.clip = clip;
    }

    public FillImage(MediaObject obj, RectF region) {
        group = obj.getInternalObj().getGroup();
        this.region = region;
    }

    /**
     * Region and clip get new RectF copies so later edits don't reach the source. The group is
     * shared, and the cached option is not copied.
     */
    public FillImage copy() {
        FillImage image = new FillImage();
        image.path = path;
        image.group = group;
        if (region != null)
            image.region = new RectF(region);
        if (clip != null)
            image.clip = new RectF(clip);
        return image;
    }


    public RectF getClip() {
        return clip;
    }

    /**
     * Region and clip are scaled on every call, for example region (0.1, 0.2, 0.5, 0.6) with
     * scales 1000 and 800 gives (100, 160, 500, 480), but they are used only when the option is
     * first built. A group takes priority over the path. On later calls a present group is
     * refreshed and the cached option is returned.
     */
    DoodleObject.BrushOption.MaskBrushOption getFillImage(float scaleW, float scaleH) {
        RectF acquire = null;
        if (region != null) {
            acquire = new RectF(region.left * scaleW, region.top * scaleH, region.right * scaleW, region.bottom * scaleH);
        }
        RectF clipAcquire = null;
        if (clip != null) {
            clipAcquire = new RectF(clip.left * scaleW, clip.top * scaleH, clip.right * scaleW, clip.bottom * scaleH);
        }
        if (fillImage == null) {
            if (group != null) {
                fillImage = new DoodleObject.BrushOption.MaskBrushOption(group, acquire, clipAcquire);
            } else {
                fillImage = new DoodleObject.BrushOption.MaskBrushOption(path, acquire, clipAcquire);
            }
        } else if (group != null) {
            group.refresh();
        }
        return fillImage;
    }

    public String getPath() {
        return path;
    }

    public RectF getRegion() {
        return region;
    }

    public void readFromParcel(Parcel parcel) {
        this.path = parcel.readString();
        this.region = parcel.readParcelable(RectF.class.getClassLoader());
        this.clip = parcel.readParcelable(RectF.class.getClassLoader());
    }

    public void setClip(RectF clip) {
        this.clip = clip;
    }

    /**
     * The identity check keeps the cache when the same group is set again.
     */
    public void setGroup(MGroup group) {
        if (this.group != group) {
            this.group = group;
            this.fillImage = null;
        }
    }

    public void setPath(String path) {
        this.path = path;
        fillImage = null;
    }

    public void setRegion(RectF region) {
        this.region = region;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeParcelable(this.region, flags);
        dest.writeParcelable(this.clip, flags);
    }

    protected FillImage(Parcel in) {
        this();
        readFromParcel(in);
    }

    public FillImage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FillImage> CREATOR = new Parcelable.Creator<FillImage>() {
        @Override
        public FillImage createFromParcel(Parcel source) {
            return new FillImage(source);
        }

        @Override
        public FillImage[] newArray(int size) {
            return new FillImage[size];
        }
    };
}
