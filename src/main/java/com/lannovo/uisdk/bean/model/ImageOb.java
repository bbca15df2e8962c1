/*
 * Holds the edit state of one picture: segmentation and mask, the adjust, filter and beauty
 * settings, the HDR and fog values with their picture paths, the person and sky results, the
 * background type, the effect list and the mosaic strokes. The state travels through a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and Android
 * rebuilds the object through CREATOR. copy gives a new holder whose object-valued fields are the
 * same instances as this one's.
 */
package com.lannovo.uisdk.bean.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannovo.uisdk.bean.EffectFilterInfo;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;

import java.util.ArrayList;

/**
 * A picture's edit state that the engine's object carries as its tag: its segmentation (0 for
 * none) and the segmentation mask's path. Parcelable, so that it goes with the picture object into
 * a draft.
 */
public class ImageOb implements Parcelable {
    private int segment;
    private String maskPath;
    private FilterInfo adjust;
    private FilterInfo filter;
    private FilterInfo beauty;
    /**
     * HDR strength; 0 until setHDR is called, while hdrPath holds the picture that goes with it.
     */
    private float hdr;
    private String hdrPath;
    /** 1 once the person, or the sky, was found in the picture. */
    private int personResult;
    private int skyResult;
    private int backgroundType;
    private String fogPath;
    /**
     * Fog strength; 0 until setFog, and fogPath holds the picture it applies to.
     */
    private float fog;
    private ArrayList<EffectFilterInfo> effectList;
    /** The mosaic brush's strokes, which the picture's object also carries as its doodle. */
    private DoodleInfo doodleInfo;

    public ImageOb() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added, removed or
     * moved in one method but not the other makes every later read take the wrong bytes.
     */
    protected ImageOb(Parcel in) {
        segment = in.readInt();
        maskPath = in.readString();
        // The FilterInfo class loader lets the nested parcelable be rebuilt. A null that
        // writeParcelable wrote reads back here as null.
        adjust = in.readParcelable(FilterInfo.class.getClassLoader());
        filter = in.readParcelable(FilterInfo.class.getClassLoader());
        beauty = in.readParcelable(FilterInfo.class.getClassLoader());
        hdr = in.readFloat();
        hdrPath = in.readString();
        personResult = in.readInt();
        skyResult = in.readInt();
        backgroundType = in.readInt();
        fogPath = in.readString();
        fog = in.readFloat();
        // A list that writeTypedList wrote as null reads back as null, not as an empty list.
        // Callers of getEffectList must handle both.
        effectList = in.createTypedArrayList(EffectFilterInfo.CREATOR);
        doodleInfo = in.readParcelable(DoodleInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(segment);
        dest.writeString(maskPath);
        dest.writeParcelable(adjust, flags);
        dest.writeParcelable(filter, flags);
        dest.writeParcelable(beauty, flags);
        dest.writeFloat(hdr);
        dest.writeString(hdrPath);
        dest.writeInt(personResult);
        dest.writeInt(skyResult);
        dest.writeInt(backgroundType);
        dest.writeString(fogPath);
        dest.writeFloat(fog);
        // Each EffectFilterInfo writes itself through its own writeToParcel, after a count that
        // createTypedArrayList reads back first.
        dest.writeTypedList(effectList);
        dest.writeParcelable(doodleInfo, flags);
    }

    @Override
    public int describeContents() {
        // 0 because none of the written fields is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static field by name when it rebuilds an ImageOb, for example from an
     * outer object's readParcelable.
     */
    public static final Creator<ImageOb> CREATOR = new Creator<ImageOb>() {
        @Override
        public ImageOb createFromParcel(Parcel in) {
            return new ImageOb(in);
        }

        @Override
        public ImageOb[] newArray(int size) {
            return new ImageOb[size];
        }
    };

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilterInfo(FilterInfo filter) {
        this.filter = filter;
    }

    public FilterInfo getBeauty() {
        return beauty;
    }

    public void setBeauty(FilterInfo beauty) {
        this.beauty = beauty;
    }

    public float getHDR() {
        return hdr;
    }

    public void setHDR(float hdr) {
        this.hdr = hdr;
    }

    public FilterInfo getAdjust() {
        return adjust;
    }

    public void setAdjust(FilterInfo adjust) {
        this.adjust = adjust;
    }

    public int getSegment() {
        return segment;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    /**
     * True for any nonzero segment, negative values included.
     */
    public boolean isSegment() {
        return segment != 0;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    /**
     * Shallow copy. Numbers and strings are copied, but adjust, filter, beauty, effectList and
     * doodleInfo are the same instances in both holders. Adding to the effect list or changing a
     * FilterInfo through one holder shows in the other, so replace a value through a setter when
     * the two must differ.
     */
    public ImageOb copy() {
        ImageOb ob = new ImageOb();
        ob.segment = segment;
        ob.maskPath = maskPath;
        ob.adjust = adjust;
        ob.filter = filter;
        ob.beauty = beauty;
        ob.hdr = hdr;
        ob.hdrPath = hdrPath;
        ob.personResult = personResult;
        ob.skyResult = skyResult;
        ob.backgroundType = backgroundType;
        ob.fogPath = fogPath;
        ob.fog = fog;
        ob.effectList = effectList;
        ob.doodleInfo = doodleInfo;
        return ob;
    }

    public DoodleInfo getDoodleInfo() {
        return doodleInfo;
    }

    public void setDoodleInfo(DoodleInfo doodleInfo) {
        this.doodleInfo = doodleInfo;
    }

    public String getHDRPath() {
        return hdrPath;
    }

    /** The HDR version of the picture, when it has one. */
    public void setHDRPath(String hdrPath) {
        this.hdrPath = hdrPath;
    }

    public int getPersonResult() {
        return personResult;
    }

    public void setPersonResult(int personResult) {
        this.personResult = personResult;
    }

    public int getSkyResult() {
        return skyResult;
    }

    public void setSkyResult(int skyResult) {
        this.skyResult = skyResult;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    /** The defogged version of the picture, when it was made. */
    public String getFogPath() {
        return fogPath;
    }

    public void setFogPath(String fogPath) {
        this.fogPath = fogPath;
    }

    public float getFog() {
        return fog;
    }

    public void setFog(float fog) {
        this.fog = fog;
    }

    public ArrayList<EffectFilterInfo> getEffectList() {
        return effectList;
    }

    public void setEffectList(ArrayList<EffectFilterInfo> effectList) {
        this.effectList = effectList;
    }
}
