/*
 * Holds a visual filter's id, a float or int default, a lookup file path, optional multi-number
 * values and a set of colour adjustments, each set through a chained setter. Every setter returns
 * this cast to VisualFilterConfig, so an object must be a VisualFilterConfig for chaining to work.
 * resetParams and isValid both look at the same twelve adjustments; mFeatherX, the two defaults
 * and mValues are outside both.
 */
package com.alvaza.models;

/**
 * The parameters every visual filter carries: its id, a default value (intensity, or a colour for
 * keying), the colour adjustments and an optional lookup file. Adjustments are 0 when untouched.
 */
public class BaseVisualFilterConfig {
    /**
     * Written by the (int, float) constructor and by setDefaultValue(float).
     */
    public float mDefaultValue;
    public float mBrightness;
    public float mContrast;
    public float mExposure;
    public float mSaturation;
    public float mTemperature;
    public float mTintValue;
    public float mShadowsValue;
    public float mHighlightsValue;
    public float mGraininess;
    public float mLightSensation;
    public float mFade;
    public float mFeatherX;
    public float mSharpenValue;
    public String mFilterFilePath;
    /**
     * Written by the (int, int) constructor and setDefaultValue(int); Java picks these overloads
     * for an int argument, so new BaseVisualFilterConfig(5, 1) sets this field while (5, 1f) sets
     * mDefaultValue.
     */
    public int mDefaultIntegerValue;
    /**
     * 0 after the no-argument constructor; the other constructors set it first, then their own
     * value.
     */
    public int mId;
    /** Values of filters that take several numbers (for example a 3D transform). */
    protected float[] mValues;

    /**
     * Leaves mId at 0 and every other field at 0 or null.
     */
    public BaseVisualFilterConfig() {
    }

    public BaseVisualFilterConfig(int id) {
        mId = id;
    }

    public BaseVisualFilterConfig(int id, float value) {
        this(id);
        mDefaultValue = value;
    }

    public BaseVisualFilterConfig(int id, int color) {
        this(id);
        mDefaultIntegerValue = color;
    }

    public BaseVisualFilterConfig(int id, float rotateX, float rotateY, float position, float scaleX, float scaleY) {
        // Packs the five numbers into mValues in order: index 0 rotateX, 1 rotateY, 2 position, 3
        // scaleX, 4 scaleY.
        this(id, new float[]{rotateX, rotateY, position, scaleX, scaleY});
    }

    public BaseVisualFilterConfig(int id, float[] values) {
        this(id);
        // Keeps the caller's array itself, so later edits to it change this config.
        mValues = values;
    }

    public BaseVisualFilterConfig(int id, String filterFilePath) {
        this(id);
        mFilterFilePath = filterFilePath;
    }

    public BaseVisualFilterConfig(String filterFilePath) {
        // A path given alone always means the lookup filter id.
        this(VisualFilterConfig.FILTER_ID_LOOKUP, filterFilePath);
    }

    public int getId() {
        return mId;
    }

    public int getDefaultIntegerValue() {
        return mDefaultIntegerValue;
    }

    public float getDefaultValue() {
        return mDefaultValue;
    }

    /** Puts every adjustment back to untouched; the id, values and lookup file stay. */
    public void resetParams() {
        mBrightness = mContrast = mExposure = mSaturation = mTemperature = 0;
        mTintValue = mShadowsValue = mHighlightsValue = mSharpenValue = 0;
        mGraininess = mLightSensation = mFade = 0;
    }

    /**
     * Throws ClassCastException when this is a plain BaseVisualFilterConfig, so each setter below
     * does too.
     */
    private VisualFilterConfig self() {
        return (VisualFilterConfig) this;
    }

    /** The old name of the temperature adjustment. */
    public VisualFilterConfig setWhiteBalance(float value) {
        // Writes mTemperature, so getTemperature reads back what this sets.
        return setTemperature(value);
    }

    public VisualFilterConfig setTemperature(float value) {
        mTemperature = value;
        return self();
    }

    public VisualFilterConfig setBrightness(float value) {
        mBrightness = value;
        return self();
    }

    public VisualFilterConfig setExposure(float value) {
        mExposure = value;
        return self();
    }

    public VisualFilterConfig setContrast(float value) {
        mContrast = value;
        return self();
    }

    public VisualFilterConfig setSaturation(float value) {
        mSaturation = value;
        return self();
    }

    public VisualFilterConfig setTint(float value) {
        mTintValue = value;
        return self();
    }

    public VisualFilterConfig setShadows(float value) {
        mShadowsValue = value;
        return self();
    }

    public VisualFilterConfig setHighlights(float value) {
        mHighlightsValue = value;
        return self();
    }

    public VisualFilterConfig setGraininess(float value) {
        mGraininess = value;
        return self();
    }

    public VisualFilterConfig setLightSensation(float value) {
        mLightSensation = value;
        return self();
    }

    public VisualFilterConfig setFade(float value) {
        mFade = value;
        return self();
    }

    public VisualFilterConfig setFeatherX(float value) {
        mFeatherX = value;
        return self();
    }

    public VisualFilterConfig setSharpen(float value) {
        mSharpenValue = value;
        return self();
    }

    public VisualFilterConfig setFilterFilePath(String path) {
        mFilterFilePath = path;
        return self();
    }

    public VisualFilterConfig setId(int id) {
        mId = id;
        return self();
    }

    public VisualFilterConfig setDefaultValue(float value) {
        mDefaultValue = value;
        return self();
    }

    public VisualFilterConfig setDefaultValue(int color) {
        // Sets the integer default, not mDefaultValue: setDefaultValue(3) lands here, while
        // setDefaultValue(3f) takes the float overload.
        mDefaultIntegerValue = color;
        return self();
    }

    public float getBrightness() {
        return mBrightness;
    }

    public float getExposure() {
        return mExposure;
    }

    public float getContrast() {
        return mContrast;
    }

    public float getSaturation() {
        return mSaturation;
    }

    public float getTemperature() {
        return mTemperature;
    }

    public float getSharpen() {
        return mSharpenValue;
    }

    public String getFilterFilePath() {
        return mFilterFilePath;
    }

    public float getFeatherX() {
        return mFeatherX;
    }

    public float getTint() {
        return mTintValue;
    }

    public float getHighlights() {
        return mHighlightsValue;
    }

    public float getShadows() {
        return mShadowsValue;
    }

    public float getGraininess() {
        return mGraininess;
    }

    public float getLightSensation() {
        return mLightSensation;
    }

    public float getFade() {
        return mFade;
    }

    /** A config does something when it names a filter, a lookup file or any adjustment. */
    public boolean isValid() {
        // True when the id differs from FILTER_ID_NORMAL, a lookup path is set, or any adjustment
        // is non-zero; e.g. a FILTER_ID_NORMAL config whose only change is setFeatherX(0.3f) is
        // not valid.
        return mId != VisualFilterConfig.FILTER_ID_NORMAL || mFilterFilePath != null
                || mBrightness != 0 || mContrast != 0 || mExposure != 0 || mSaturation != 0
                || mTemperature != 0 || mTintValue != 0 || mShadowsValue != 0 || mHighlightsValue != 0
                || mSharpenValue != 0 || mGraininess != 0 || mLightSensation != 0 || mFade != 0;
    }
}
