/*
 * Holds one keyframe of a visual filter: the filter settings inherited from BaseVisualFilterConfig
 * plus the time atTime at which they apply. build pairs this frame with an end keyframe and
 * produces VisualM.EffectParams with a start and end value for each setting that either frame
 * defines. setParam fills a frame from a VisualFilterConfig, and copy clones one field by field.
 * The Parcelable methods store a tag and version, then newer fields first and the oldest fields
 * last, which lets readFromParcel load frames written by any earlier version.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.VisualM;

@Keep
public class VisualFilterConfigKeyFrame extends BaseVisualFilterConfig implements Parcelable {
    private static final String VER_TAG = "220831VisualFilterKeyFrame";
    /**
     * Version 6 adds atTime; each lower version's fields are written after it, and readFromParcel
     * checks the stored version before reading each group.
     */
    private static final int VER = 6;
    /**
     * Holds the runtime class name, so a subclass instance records the subclass name; copy creates
     * a plain VisualFilterConfigKeyFrame, whose own initializer sets this.
     */
    public String type = getClass().getName();
    private float atTime;

    /**
     * Used by copy, which sets every value itself.
     */
    private VisualFilterConfigKeyFrame() {
    }

    /**
     * Copies each value field and atTime by assignment. A field added to the base class or to this
     * class must also be added here, or the copy keeps whatever the no-argument constructor leaves
     * there.
     */
    public VisualFilterConfigKeyFrame copy() {
        VisualFilterConfigKeyFrame copy = new VisualFilterConfigKeyFrame();
        copy.mId = mId;
        copy.mDefaultValue = mDefaultValue;
        copy.mBrightness = mBrightness;
        copy.mExposure = mExposure;
        copy.mContrast = mContrast;
        copy.mSaturation = mSaturation;
        copy.mTemperature = mTemperature;
        copy.mSharpenValue = mSharpenValue;
        copy.mFilterFilePath = mFilterFilePath;
        copy.mFeatherX = mFeatherX;
        copy.mDefaultIntegerValue = mDefaultIntegerValue;
        copy.mTintValue = mTintValue;
        copy.mHighlightsValue = mHighlightsValue;
        copy.mShadowsValue = mShadowsValue;
        copy.mGraininess = mGraininess;
        copy.mLightSensation = mLightSensation;
        copy.mFade = mFade;
        copy.atTime = atTime;
        return copy;
    }

    public VisualFilterConfigKeyFrame(int id, int defaultValue) {
        super(id, defaultValue);
    }

    public VisualFilterConfigKeyFrame(int id, float defaultValue) {
        super(id, defaultValue);
    }

    public VisualFilterConfigKeyFrame(int id, float[] defaultValue) {
        super(id, defaultValue);
    }

    public VisualFilterConfigKeyFrame(int id, float brightness, float exposure, float contrast, float saturation, float temperature) {
        super(id, brightness, exposure, contrast, saturation, temperature);
    }

    public VisualFilterConfigKeyFrame(String filePath) {
        super(filePath);
    }

    public VisualFilterConfigKeyFrame(int id) {
        super(id);
    }

    public float getAtTime() {
        return atTime;
    }

    /**
     * No ordering between frames is enforced; callers decide which frame is the start and which is
     * the end.
     */
    public void setAtTime(float atTime) {
        this.atTime = atTime;
    }

    /**
     * Builds parameters that run from this frame's values to end's. A setting is left out only
     * when it is NaN in both frames; when only one side is NaN, that side gets a neutral value, 1
     * for contrast and saturation and 0 for the rest. Example: brightness NaN here and 0.3 in end
     * gives addParam("brightness", 0, 0.3). end must not be null.
     */
    public VisualM.EffectParams build(VisualFilterConfigKeyFrame end) {
        VisualM.EffectParams filterParam = new VisualM.EffectParams();
        filterParam.id = getId();

        if (Float.isNaN(mDefaultValue) && Float.isNaN(end.mDefaultValue)) {
        } else {
            filterParam.addParam("default", Float.isNaN(mDefaultValue) ? 0 : mDefaultValue, Float.isNaN(end.mDefaultValue) ? 0 : end.mDefaultValue);
        }
        if (Float.isNaN(mBrightness) && Float.isNaN(end.mBrightness)) {
        } else {
            filterParam.addParam("brightness", Float.isNaN(mBrightness) ? 0 : mBrightness, Float.isNaN(end.mBrightness) ? 0 : end.mBrightness);
        }
        if (Float.isNaN(mContrast) && Float.isNaN(end.mContrast)) {
        } else {
            // Contrast and saturation fall back to 1 rather than 0.
            filterParam.addParam("contrast", Float.isNaN(mContrast) ? 1 : mContrast, Float.isNaN(end.mContrast) ? 1 : end.mContrast);
        }
        if (Float.isNaN(mExposure) && Float.isNaN(end.mExposure)) {
        } else {
            filterParam.addParam("exposure", Float.isNaN(mExposure) ? 0 : mExposure, Float.isNaN(end.mExposure) ? 0 : end.mExposure);
        }
        if (Float.isNaN(mSaturation) && Float.isNaN(end.mSaturation)) {
        } else {
            filterParam.addParam("saturation", Float.isNaN(mSaturation) ? 1 : mSaturation, Float.isNaN(end.mSaturation) ? 1 : end.mSaturation);
        }
        if (Float.isNaN(mTemperature) && Float.isNaN(end.mTemperature)) {
        } else {
            filterParam.addParam("temperature", Float.isNaN(mTemperature) ? 0 : mTemperature, Float.isNaN(end.mTemperature) ? 0 : end.mTemperature);
        }
        if (Float.isNaN(mTintValue) && Float.isNaN(end.mTintValue)) {
        } else {
            filterParam.addParam("tint", Float.isNaN(mTintValue) ? 0 : mTintValue, Float.isNaN(end.mTintValue) ? 0 : end.mTintValue);
        }
        if (Float.isNaN(mShadowsValue) && Float.isNaN(end.mShadowsValue)) {
        } else {
            filterParam.addParam("shadows", Float.isNaN(mShadowsValue) ? 0 : mShadowsValue, Float.isNaN(end.mShadowsValue) ? 0 : end.mShadowsValue);
        }
        if (Float.isNaN(mHighlightsValue) && Float.isNaN(end.mHighlightsValue)) {
        } else {
            filterParam.addParam("highlights", Float.isNaN(mHighlightsValue) ? 0 : mHighlightsValue, Float.isNaN(end.mHighlightsValue) ? 0 : end.mHighlightsValue);
        }
        if (Float.isNaN(mGraininess) && Float.isNaN(end.mGraininess)) {
        } else {
            filterParam.addParam("graininess", Float.isNaN(mGraininess) ? 0 : mGraininess, Float.isNaN(end.mGraininess) ? 0 : end.mGraininess);
        }
        if (Float.isNaN(mLightSensation) && Float.isNaN(end.mLightSensation)) {
        } else {
            filterParam.addParam("lightsensation", Float.isNaN(mLightSensation) ? 0 : mLightSensation, Float.isNaN(end.mLightSensation) ? 0 : end.mLightSensation);
        }
        if (Float.isNaN(mFade) && Float.isNaN(end.mFade)) {
        } else {
            filterParam.addParam("fadeColor", Float.isNaN(mFade) ? 0 : mFade, Float.isNaN(end.mFade) ? 0 : end.mFade);
        }
        if (Float.isNaN(mFeatherX) && Float.isNaN(end.mFeatherX)) {
        } else {
            filterParam.addParam("feather", Float.isNaN(mFeatherX) ? 0 : mFeatherX, Float.isNaN(end.mFeatherX) ? 0 : end.mFeatherX);
        }
        if (Float.isNaN(mSharpenValue) && Float.isNaN(end.mSharpenValue)) {
        } else {
            filterParam.addParam("sharpen", Float.isNaN(mSharpenValue) ? 0 : mSharpenValue, Float.isNaN(end.mSharpenValue) ? 0 : end.mSharpenValue);
        }
        // lookup filter id
        if (!TextUtils.isEmpty(mFilterFilePath) && getId() == 65537) {
            // Only this frame's path and default value are used; the end frame's values for this
            // filter are ignored.
            filterParam.addParam("lookupfilterpath", mFilterFilePath);
            filterParam.addParam(mDefaultValue);
        }
        // integer default value filter id
        if (getId() == 65560) {
            // Uses this frame's integer default only; end is not consulted.
            filterParam.addParam("default", mDefaultIntegerValue);
        }
        return filterParam;
    }

    /**
     * Reads the groups in the same newest-first order that writeToParcel writes them. Example: a
     * version 5 stream has no atTime, so the first float after the version is mGraininess, and the
     * ver >= 6 check skips atTime, which keeps its current value. Untagged data rewinds to the
     * saved position and starts at mId, leaving all the newer fields unchanged.
     */
    protected void readFromParcel(Parcel source) {
        int pos = source.dataPosition();
        String TAG = source.readString();
        if (VER_TAG.equals(TAG)) {
            int ver = source.readInt();
            if (ver >= 6) {
                this.atTime = source.readFloat();
            }
            if (ver >= 5) {
                this.mGraininess = source.readFloat();
                this.mLightSensation = source.readFloat();
                this.mFade = source.readFloat();
            }
            if (ver >= 4) {
                this.mTintValue = source.readFloat();
                this.mShadowsValue = source.readFloat();
                this.mHighlightsValue = source.readFloat();
            }
            if (ver >= 2) {
                this.mDefaultIntegerValue = source.readInt();
            }
            if (ver >= 1) {
                this.mSharpenValue = source.readFloat();
            }
        } else {
            source.setDataPosition(pos);
        }
        // Base fields shared by every layout, in the same order as the last block of
        // writeToParcel.
        this.mId = source.readInt();
        this.mBrightness = source.readFloat();
        this.mExposure = source.readFloat();
        this.mContrast = source.readFloat();
        this.mSaturation = source.readFloat();
        this.mTemperature = source.readFloat();
        this.mDefaultValue = source.readFloat();
        this.mFilterFilePath = source.readString();
        this.mFeatherX = source.readFloat();
    }

    protected VisualFilterConfigKeyFrame(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Overwrites the filter settings from config but leaves atTime unchanged; exposure goes
     * through setExposure, while the rest are assigned directly.
     */
    public void setParam(VisualFilterConfig config) {
        this.mId = config.getId();
        this.mDefaultValue = config.getDefaultValue();
        this.mBrightness = config.getBrightness();
        setExposure(config.getExposure());
        this.mContrast = config.getContrast();
        this.mSaturation = config.getSaturation();
        this.mTemperature = config.getTemperature();
        this.mSharpenValue = config.getSharpen();
        this.mFilterFilePath = config.getFilterFilePath();
        this.mFeatherX = config.getFeatherX();
        this.mDefaultIntegerValue = config.getDefaultIntegerValue();
        this.mTintValue = config.getTint();
        this.mHighlightsValue = config.getHighlights();
        this.mShadowsValue = config.getShadows();
        this.mGraininess = config.getGraininess();
        this.mLightSensation = config.getLightSensation();
        this.mFade = config.getFade();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header and all newer fields come first, newest first, matching the version checks in
        // readFromParcel. A new field needs a higher VER, a write placed right after the version,
        // and a matching check at the top of the read.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(this.atTime);

        dest.writeFloat(this.mGraininess);
        dest.writeFloat(this.mLightSensation);
        dest.writeFloat(this.mFade);

        dest.writeFloat(this.mTintValue);
        dest.writeFloat(this.mShadowsValue);
        dest.writeFloat(this.mHighlightsValue);

        dest.writeInt(this.mDefaultIntegerValue);

        dest.writeFloat(this.mSharpenValue);

        dest.writeInt(this.mId);
        dest.writeFloat(this.mBrightness);
        dest.writeFloat(this.mExposure);
        dest.writeFloat(this.mContrast);
        dest.writeFloat(this.mSaturation);
        dest.writeFloat(this.mTemperature);
        dest.writeFloat(this.mDefaultValue);
        dest.writeString(this.mFilterFilePath);
        dest.writeFloat(this.mFeatherX);
    }

    /**
     * Required by the Parcelable contract; createFromParcel uses the protected Parcel constructor.
     */
    public static final Parcelable.Creator<VisualFilterConfigKeyFrame> CREATOR = new Creator<VisualFilterConfigKeyFrame>() {
        @Override
        public VisualFilterConfigKeyFrame createFromParcel(Parcel in) {
            return new VisualFilterConfigKeyFrame(in);
        }

        @Override
        public VisualFilterConfigKeyFrame[] newArray(int size) {
            return new VisualFilterConfigKeyFrame[size];
        }
    };
}
