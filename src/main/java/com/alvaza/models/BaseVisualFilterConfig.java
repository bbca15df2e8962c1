package com.alvaza.models;

public class BaseVisualFilterConfig {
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
    public java.lang.String mFilterFilePath;
    public int mDefaultIntegerValue;
    public int mId;
    public BaseVisualFilterConfig() {
    }
    public BaseVisualFilterConfig(int p0) {
    }
    public BaseVisualFilterConfig(int p0, float p1) {
    }
    public BaseVisualFilterConfig(int p0, int p1) {
    }
    public BaseVisualFilterConfig(int p0, float p1, float p2, float p3, float p4, float p5) {
    }
    public BaseVisualFilterConfig(int p0, float[] p1) {
    }
    public BaseVisualFilterConfig(int p0, java.lang.String p1) {
    }
    public BaseVisualFilterConfig(java.lang.String p0) {
    }
    private float mTint;
    private float mShadows;
    private float mHighlights;
    private float mSharpen;
    public int getId() {
        return mId;
    }
    public int getDefaultIntegerValue() {
        return 0;
    }
    public float getDefaultValue() {
        return mDefaultValue;
    }
    public void resetParams() {
    }
    public com.alvaza.models.VisualFilterConfig setWhiteBalance(float p0) {
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setTemperature(float p0) {
        mTemperature = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setBrightness(float p0) {
        mBrightness = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setExposure(float p0) {
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setContrast(float p0) {
        mContrast = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setSaturation(float p0) {
        mSaturation = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setTint(float p0) {
        mTint = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setShadows(float p0) {
        mShadows = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setHighlights(float p0) {
        mHighlights = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setGraininess(float p0) {
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setLightSensation(float p0) {
        mLightSensation = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setFade(float p0) {
        mFade = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setFeatherX(float p0) {
        mFeatherX = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setSharpen(float p0) {
        mSharpen = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setFilterFilePath(java.lang.String p0) {
        mFilterFilePath = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setId(int p0) {
        mId = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setDefaultValue(float p0) {
        mDefaultValue = p0;
        return null;
    }
    public com.alvaza.models.VisualFilterConfig setDefaultValue(int p0) {
        mDefaultValue = p0;
        return null;
    }
    public float getBrightness() {
        return mBrightness;
    }
    public float getExposure() {
        return 0;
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
        return mSharpen;
    }
    public java.lang.String getFilterFilePath() {
        return mFilterFilePath;
    }
    public float getFeatherX() {
        return mFeatherX;
    }
    public float getTint() {
        return mTint;
    }
    public float getHighlights() {
        return mHighlights;
    }
    public float getShadows() {
        return mShadows;
    }
    public float getLightSensation() {
        return mLightSensation;
    }
    public float getFade() {
        return mFade;
    }
    public boolean isValid() {
        return false;
    }
}
