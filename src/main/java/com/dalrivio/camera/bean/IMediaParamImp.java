/*
 * Plain holder of tone settings, with a getter and setter per field and no checks, so any float,
 * NaN included, is stored as given. Each float starts as NaN and vignetteId as -1, so a fresh
 * object reports every value unset until a setter is called.
 */
package com.dalrivio.camera.bean;

/**
 * 调色参数: the tone values handed between the tone helpers and the recorder; NaN means unset,
 * vignetteId -1 means no vignette.
 */
public class IMediaParamImp {
    /**
     * NaN never equals itself, so readers must test unset values with Float.isNaN rather than ==,
     * because any comparison against Float.NaN is false.
     */
    private float brightness = Float.NaN;
    private float contrast = Float.NaN;
    private float saturation = Float.NaN;
    private float sharpen = Float.NaN;
    private float vignette = Float.NaN;
    /**
     * An int cannot hold NaN, so -1 marks this one unset. vignette and vignetteId are set
     * separately, so one may be set while the other stays unset.
     */
    private int vignetteId = -1;
    private float temperature = Float.NaN;
    private float tintValue = Float.NaN;
    private float highlightsValue = Float.NaN;
    private float shadowsValue = Float.NaN;
    private float graininess = Float.NaN;
    private float lightSensation = Float.NaN;
    private float fade = Float.NaN;
    private float exposure = Float.NaN;

    public float getBrightness() { return brightness; }
    /**
     * Setting NaN marks a value unset again, and the same holds for every float setter here.
     */
    public void setBrightness(float brightness) { this.brightness = brightness; }
    public float getContrast() { return contrast; }
    public void setContrast(float contrast) { this.contrast = contrast; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public float getSharpen() { return sharpen; }
    public void setSharpen(float sharpen) { this.sharpen = sharpen; }
    public float getVignette() { return vignette; }
    public void setVignette(float vignette) { this.vignette = vignette; }
    public int getVignetteId() { return vignetteId; }
    public void setVignetteId(int vignetteId) { this.vignetteId = vignetteId; }
    public float getTemperature() { return temperature; }
    public void setTemperature(float temperature) { this.temperature = temperature; }
    public float getTintValue() { return tintValue; }
    public void setTintValue(float tintValue) { this.tintValue = tintValue; }
    public float getHighlightsValue() { return highlightsValue; }
    public void setHighlightsValue(float highlightsValue) { this.highlightsValue = highlightsValue; }
    public float getShadowsValue() { return shadowsValue; }
    public void setShadowsValue(float shadowsValue) { this.shadowsValue = shadowsValue; }
    public float getGraininess() { return graininess; }
    public void setGraininess(float graininess) { this.graininess = graininess; }
    public float getLightSensation() { return lightSensation; }
    public void setLightSensation(float lightSensation) { this.lightSensation = lightSensation; }
    public float getFade() { return fade; }
    public void setFade(float fade) { this.fade = fade; }
    public float getExposure() { return exposure; }
    public void setExposure(float exposure) { this.exposure = exposure; }
}
