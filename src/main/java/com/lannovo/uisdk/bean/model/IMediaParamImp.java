package com.lannovo.uisdk.bean.model;

import com.alvaza.models.VisualFilterConfig;

/**
 * The editor's tone values: the camera's parameter set, copied for the compare preview and turned
 * into the engine's filter (unset values, NaN, stay neutral).
 */
public class IMediaParamImp extends com.dalrivio.camera.bean.IMediaParamImp {
    /** Highlights and shadows, HSL and RGB curves of the tone panel; null when not set. */
    private VisualFilterConfig.HighLightShadow hsv;
    private VisualFilterConfig.Hsl hsl;
    private VisualFilterConfig.RGB rgb;

    public VisualFilterConfig.HighLightShadow getHsv() {
        return hsv;
    }

    public void setHsv(VisualFilterConfig.HighLightShadow hsv) {
        this.hsv = hsv;
    }

    public VisualFilterConfig.Hsl getHsl() {
        return hsl;
    }

    public void setHsl(VisualFilterConfig.Hsl hsl) {
        this.hsl = hsl;
    }

    public VisualFilterConfig.RGB getRgb() {
        return rgb;
    }

    public void setRgb(VisualFilterConfig.RGB rgb) {
        this.rgb = rgb;
    }

    public IMediaParamImp copy() {
        IMediaParamImp copy = new IMediaParamImp();
        copy.setBrightness(getBrightness());
        copy.setContrast(getContrast());
        copy.setSaturation(getSaturation());
        copy.setSharpen(getSharpen());
        copy.setVignette(getVignette());
        copy.setVignetteId(getVignetteId());
        copy.setTemperature(getTemperature());
        copy.setTintValue(getTintValue());
        copy.setHighlightsValue(getHighlightsValue());
        copy.setShadowsValue(getShadowsValue());
        copy.setGraininess(getGraininess());
        copy.setLightSensation(getLightSensation());
        copy.setFade(getFade());
        copy.setExposure(getExposure());
        copy.setHsv(hsv);
        copy.setHsl(hsl);
        copy.setRgb(rgb);
        return copy;
    }

    /** The engine's adjust filter for these values. */
    public VisualFilterConfig toFilterConfig() {
        VisualFilterConfig config = new VisualFilterConfig(0);
        config.setBrightness(or(getBrightness(), 0));
        config.setContrast(or(getContrast(), 1));
        config.setSaturation(or(getSaturation(), 1));
        config.setSharpen(or(getSharpen(), 0));
        config.setTemperature(or(getTemperature(), 0));
        config.setTint(or(getTintValue(), 0));
        config.setExposure(or(getExposure(), 0));
        return config;
    }

    private static float or(float value, float neutral) {
        return Float.isNaN(value) ? neutral : value;
    }
}
