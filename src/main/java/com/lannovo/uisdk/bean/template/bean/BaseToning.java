/*
 * Holds colour-adjustment values such as brightness, contrast, saturation, sharpness and
 * temperature, and moves them between several forms. readConfigValue loads them from a
 * VisualFilterConfig or an IMediaParamImp, readJsonToning and toJsonToing move them to and from
 * JSON, and toParam writes them into an IMediaParamImp. The field initial values are the neutral
 * setting: 1 for saturation and contrast, 0 for the rest. Sharpness from either config source goes
 * through sharpness2Ios, so a source value from 0 to 1 is stored as -4 to 4.
 */
package com.lannovo.uisdk.bean.template.bean;

import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.alvaza.models.VisualFilterConfig;

import org.json.JSONException;
import org.json.JSONObject;

class BaseToning {


    /**
     * Only readJsonToning fills vignette; both readConfigValue overloads leave it unchanged.
     */
    public float vignette;

    /**
     * (float)锐度
     */
    public float sharpness = 0;
    /**
     * (float)饱和度
     */
    public float saturation = 1;
    /**
     * (float)对比度
     */
    public float contrast = 1;
    /**
     * (float)亮度
     */
    public float brightness = 0;

    /**
     * 色温
     */
    public float temperature = 0.f;

    /**
     * 色调
     */
    public float tint = 0.f;

    /**
     * 高光
     */
    public float highlight = 0.f;

    /**
     * 阴影
     */
    public float shadows = 0.f;

    //颗粒
    public float graininess = 0.f;

    /**
     * 光感
     */
    public float lightSensation = 0.f;

    /**
     * 褪色
     */
    public float fade = 0.f;

    /**
     * 曝光
     */
    public float exposure = 0.f;

    private static final String KEY_FILTER_VIGNETTE = "vignette";
    private static final String KEY_FILTER_SHARPNESS = "sharpness";
    private static final String KEY_FILTER_SATURATION = "saturation";
    private static final String KEY_FILTER_CONTRAST = "contrast";
    private static final String KEY_FILTER_BRIGHTNESS = "brightness";
    private static final String KEY_FILTER_TEMPERATURE = "whiteBalance";
    private static final String KEY_FILTER_TINT = "tint";
    private static final String KEY_FILTER_HIGHLIGHT = "highlight";
    private static final String KEY_FILTER_SHADOW = "shadows";
    private static final String KEY_FILTER_GRAININESS = "graininess";
    private static final String KEY_FILTER_LIGHT_SENSATION = "lightSensation";
    private static final String KEY_FILTER_FADE = "fade";
    private static final String KEY_FILTER_EXPOSURE = "exposure";

    public BaseToning() {
    }

    /**
     * Maps v linearly as v*8-4, so 0 becomes -4, 0.5 becomes 0 and 0.75 becomes 2. A NaN input is
     * treated as 0.5 and so yields 0.
     */
    private float sharpness2Ios(float v) {
        if (Float.isNaN(v))
            v = .5f;

        return v * 8 - 4;
    }


    /**
     * The inverse of sharpness2Ios: for example, (2+4)/8 gives 0.75.
     */
    private float sharpness2android(float v) {
        return (v + 4) / 8;
    }


    public void readConfigValue(VisualFilterConfig toning) {
        brightness = toning.getBrightness();
        contrast = toning.getContrast();
        saturation = toning.getSaturation();
        // Sharpness is the only value rescaled; every other value is copied as the config returns
        // it.
        sharpness = sharpness2Ios(toning.getSharpen());
        temperature = toning.getTemperature();
        tint = toning.getTint();
        highlight = toning.getHighlights();
        shadows = toning.getShadows();

        graininess = toning.getGraininess();
        lightSensation = toning.getLightSensation();
        fade = toning.getFade();
        exposure = toning.getExposure();
    }

    public void readJsonToning(JSONObject configJsonObject) {
        // optDouble returns NaN for a missing or non-numeric key, so any absent value becomes NaN
        // rather than the field's default. toJsonToing substitutes the defaults when writing.
        sharpness = (float) configJsonObject.optDouble(KEY_FILTER_SHARPNESS);

        vignette = (float) configJsonObject.optDouble(KEY_FILTER_VIGNETTE);
        saturation = (float) configJsonObject.optDouble(KEY_FILTER_SATURATION);
        // Contrast is capped at 2, so 3.5 is stored as 2. A NaN passes through Math.min unchanged.
        contrast = Math.min(2,(float) configJsonObject.optDouble(KEY_FILTER_CONTRAST));
        brightness = (float) configJsonObject.optDouble(KEY_FILTER_BRIGHTNESS);
        temperature = (float) configJsonObject.optDouble(KEY_FILTER_TEMPERATURE);
        tint = (float) configJsonObject.optDouble(KEY_FILTER_TINT);
        highlight = (float) configJsonObject.optDouble(KEY_FILTER_HIGHLIGHT);
        shadows = (float) configJsonObject.optDouble(KEY_FILTER_SHADOW);

        graininess = (float) configJsonObject.optDouble(KEY_FILTER_GRAININESS);
        lightSensation = (float) configJsonObject.optDouble(KEY_FILTER_LIGHT_SENSATION);
        fade = (float) configJsonObject.optDouble(KEY_FILTER_FADE);
        exposure = (float) configJsonObject.optDouble(KEY_FILTER_EXPOSURE);
    }

    public void toJsonToing(JSONObject object) {

        try {
            // Each NaN is replaced by its neutral default, 1 for saturation and contrast and 0
            // otherwise. This is needed because org.json refuses non-finite numbers, and a
            // JSONException would abandon the remaining puts.
            object.put(KEY_FILTER_VIGNETTE, Float.isNaN(vignette) ? 0 : vignette);

            object.put(KEY_FILTER_SHARPNESS, Float.isNaN(sharpness) ? 0 : sharpness);
            object.put(KEY_FILTER_SATURATION, Float.isNaN(saturation) ? 1 : saturation);
            object.put(KEY_FILTER_CONTRAST, Float.isNaN(contrast) ? 1 : contrast);
            object.put(KEY_FILTER_BRIGHTNESS, Float.isNaN(brightness) ? 0 : brightness);
            object.put(KEY_FILTER_TEMPERATURE, Float.isNaN(temperature) ? 0 : temperature);
            object.put(KEY_FILTER_TINT, Float.isNaN(tint) ? 0 : tint);
            object.put(KEY_FILTER_HIGHLIGHT, Float.isNaN(highlight) ? 0 : highlight);
            object.put(KEY_FILTER_SHADOW, Float.isNaN(shadows) ? 0 : shadows);

            object.put(KEY_FILTER_GRAININESS, Float.isNaN(graininess) ? 0 : graininess);
            object.put(KEY_FILTER_LIGHT_SENSATION, Float.isNaN(lightSensation) ? 0 : lightSensation);
            object.put(KEY_FILTER_FADE, Float.isNaN(fade) ? 0 : fade);
            object.put(KEY_FILTER_EXPOSURE, Float.isNaN(exposure) ? 0 : exposure);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored values into param as they are, with no NaN substitution, so sharpness is
     * written on the same scale it is held in.
     */
    public void toParam(IMediaParamImp param) {

        param.setBrightness(brightness);
        param.setContrast(contrast);
        param.setSaturation(saturation);
        param.setSharpen(sharpness);
        param.setTemperature(temperature);

        param.setTintValue(tint);

        param.setHighlightsValue(highlight);

        param.setShadowsValue(shadows);
        param.setGraininess(graininess);

        param.setLightSensation(lightSensation);

        param.setFade(fade);

        param.setExposure(exposure);

        // A zero vignette is not sent, which leaves param's own vignette as it was. A nonzero
        // vignette is sent together with vignette id -1.
        if (vignette != 0) {
            param.setVignette(vignette);
            param.setVignetteId(-1);
        }
    }

    /**
     * Vignette is not read here either. Sharpness goes through sharpness2Ios, the same mapping
     * used for VisualFilterConfig.
     */
    public void readConfigValue(IMediaParamImp param) {
        brightness = param.getBrightness();
        contrast = param.getContrast();
        saturation = param.getSaturation();
        sharpness = sharpness2Ios(param.getSharpen());

        temperature = param.getTemperature();
        tint = param.getTintValue();
        highlight = param.getHighlightsValue();
        shadows = param.getShadowsValue();

        graininess = param.getGraininess();
        lightSensation = param.getLightSensation();
        fade = param.getFade();
        exposure = param.getExposure();
    }
}
