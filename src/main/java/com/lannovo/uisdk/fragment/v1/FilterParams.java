/*
 * Keeps one set of image adjustment values, each NaN until set, and moves them between a media
 * parameter object, a selected menu type and filter seek bars. loadFrom and saveTo copy every
 * value in and out of IMediaParamImp, and reset returns all of them to NaN with vignetteId at -1.
 * The caller picks filterType, then setCurrentValue turns a seek-bar ratio into the field for that
 * type, and getPercent reads it back as an integer percent. The bind methods map each field back
 * to a progress position, and the centred ones use defaultProgress, which stays 0 until
 * initDefaultProgress or attachSeekBar has run on a seek bar.
 */
package com.lannovo.uisdk.fragment.v1;

import android.widget.SeekBar;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.dalrivio.common.bean.MenuStatue;
import com.dalrivio.common.widget.ExtFilterSeekBar;

/**
 * Holds the image adjustment values (NaN means unset) and binds them to the seek bars.
 */
public class FilterParams {

//    亮度    "brightness"    (-1~1)
    public float brightness = Float.NaN;
//    对比度    "contrast"
    public float contrast = Float.NaN;
//    饱和度    "saturation"
    public float saturation = Float.NaN;
//    锐化    "sharpen"
    public float sharpen = Float.NaN;
//    色温    "temperature"    (-1~1)
    public float temperature = Float.NaN;
//    暗角    "vignette"
    public float vignette = Float.NaN;
//    色调    "tint"    (-1~1)
    public float tint = Float.NaN;
//    高光    "highlights"    (-1~1)
    public float highlight = Float.NaN;
//    阴影    "shadow"
    public float shadow = Float.NaN;

//    "graininess"
//    颗粒
    public float graininess = Float.NaN;

//    "lightSensation"
//    光感
    public float lightSensation = Float.NaN;

//    "fade"
//    褪色
    public float fade = Float.NaN;

//    "exposure"
//    曝光
    public float exposure = Float.NaN;

//    暗角
    public int vignetteId = -1;

    /**
     * Selects which field setCurrentValue writes and getCurrentPercent reads; the initial reset
     * value matches no field, so setCurrentValue returns the unknown string and getPercent returns
     * 0.
     */
    public MenuStatue filterType = MenuStatue.reset;

    /**
     * Null is ignored. Every field, including vignetteId, is written as is, so unset NaN values go
     * out unchanged rather than as a neutral number.
     */
    public void saveTo(IMediaParamImp paramImp) {
        if (paramImp != null) {
            paramImp.setBrightness(brightness);
            paramImp.setContrast(contrast);
            paramImp.setSaturation(saturation);
            paramImp.setSharpen(sharpen);
            paramImp.setTemperature(temperature);
            paramImp.setTintValue(tint);

            paramImp.setHighlightsValue(highlight);
            paramImp.setShadowsValue(shadow);

            paramImp.setGraininess(graininess);
            paramImp.setLightSensation(lightSensation);
            paramImp.setFade(fade);

            paramImp.setVignette(vignette);
            paramImp.setVignetteId(vignetteId);
            paramImp.setExposure(exposure);
        }
    }

    /**
     * filterType and defaultProgress are left untouched, so the selected menu and the seek bar
     * centre survive a reset.
     */
    public void reset() {
        brightness = Float.NaN;
        contrast = Float.NaN;
        saturation = Float.NaN;
        sharpen = Float.NaN;
        vignette = Float.NaN;
        temperature = Float.NaN;
        tint = Float.NaN;
        highlight = Float.NaN;
        shadow = Float.NaN;
        graininess = Float.NaN;
        lightSensation = Float.NaN;
        fade = Float.NaN;
        exposure = Float.NaN;
        vignetteId = -1;
    }


    public void loadFrom(IMediaParamImp paramImp) {
        if (paramImp != null) {
            brightness = paramImp.getBrightness();
            // Caps contrast at 2, the top of the 0..2 range setCurrentValue produces; Math.min
            // passes NaN through, so an unset contrast stays unset.
            contrast = Math.min(2f, paramImp.getContrast());
            saturation = paramImp.getSaturation();
            sharpen = paramImp.getSharpen();
            temperature = paramImp.getTemperature();
            vignette = paramImp.getVignette();
            tint = paramImp.getTintValue();
            highlight = paramImp.getHighlightsValue();
            shadow = paramImp.getShadowsValue();
            graininess = paramImp.getGraininess();
            lightSensation = paramImp.getLightSensation();
            fade = paramImp.getFade();
            exposure = paramImp.getExposure();
            vignetteId = paramImp.getVignetteId();
        }
    }


    /**
     * Maps a seek-bar ratio onto the field chosen by filterType and returns the string resource
     * naming that adjustment. Centred adjustments use ratio * 2 - 1, so 0.75 gives 0.5 and 0.5
     * gives 0; contrast and saturation use ratio * 2, so 0.5 gives 1; sharpen, shadow, graininess,
     * fade and vignette store the ratio directly.
     */
    public int setCurrentValue(float ratio) {
        if (filterType == MenuStatue.brightness) {
            brightness = ratio * 2 - 1;
            return R.string.lannovo_filter_brightness;
        }
        if (filterType == MenuStatue.contrast) {
            contrast = ratio * 2;
            return R.string.lannovo_filter_contrast;
        }
        if (filterType == MenuStatue.saturation) {
            saturation = ratio * 2;
            return R.string.lannovo_filter_saturation;
        }
        if (filterType == MenuStatue.sharpen) {
            sharpen = ratio;
            return R.string.lannovo_filter_sharpness;
        }

        if (filterType == MenuStatue.temperature) {
//            色温-1-1
            temperature = ratio * 2 - 1;
            return R.string.lannovo_filter_temperature;
        }

        if (filterType == MenuStatue.tint) {
            tint = ratio * 2 - 1;
            return R.string.lannovo_filter_tone;
        }
        if (filterType == MenuStatue.vignette) {
            updateVignette(ratio);
            return R.string.lannovo_filter_vignette;
        }

        if (filterType == MenuStatue.highlight) {
            highlight = ratio * 2 - 1;
            return R.string.lannovo_filter_highlight;
        }
        if (filterType == MenuStatue.shadow) {
            shadow = ratio;
            return R.string.lannovo_filter_shadow;
        }

        if (filterType == MenuStatue.graininess) {
            graininess = ratio;
            return R.string.lannovo_filter_keli;
        }
        if (filterType == MenuStatue.lightSensation) {
            lightSensation = ratio * 2 - 1;
            return R.string.lannovo_filter_guanggan;
        }
        if (filterType == MenuStatue.fade) {
            fade = ratio;
            return R.string.lannovo_filter_hese;
        }

        if (filterType == MenuStatue.exposure) {
            exposure = ratio * 2 - 1;
            return R.string.lannovo_filter_exposure;
        }

        // Any other filterType changes no field.
        return R.string.lannovo_filter_unknow;

    }

    /**
     * Stores the ratio and sets vignetteId to a fixed id only when the value lies in (0, 1]; 0, a
     * negative value or anything above 1 sets it to -1, which bindVignette reads as not changed by
     * hand.
     */
    private void updateVignette(float ratio) {
        vignette = ratio;

        if (vignette > 0 && vignette <= 1) {
            vignetteId = 65553;
        } else {
            vignetteId = -1;
        }
    }


    public int getCurrentPercent() {
        return getPercent(filterType);
    }

    /**
     * Converts the stored value back to a whole percent so that neutral reads 0: brightness 0.5
     * gives 50, contrast 1.5 gives 1.5 - 1 = 0.5 and so 50, and saturation 0.5 gives -50.
     */
    public int getPercent(MenuStatue type) {
        int percent = 0;
        float value;
        switch (type) {
            case brightness:
//                亮度-1-1
                value = brightness;
                break;
            case contrast:
                value = contrast - 1;
                break;
            case saturation:
//            饱和度0-2
                value = saturation - 1;
                break;
            case sharpen:
                value = sharpen;
                break;
            case temperature:
//            色温-1-1
                value = temperature;
                break;

            case tint:
                value = tint;
                break;
            case vignette:
                value = vignette;
                break;

            case highlight:
                value = highlight;
                break;
            case shadow:
                value = shadow;
                break;
            case graininess:
                value = graininess;
                break;
            case lightSensation:
                value = lightSensation;
                break;
            case fade:
                value = fade;
                break;

            case exposure:
                value = exposure;
                break;

            // Types without a field, such as reset, report 0.
            default:
                return percent;

        }
        // The cast truncates toward zero and turns NaN into 0, so an unset value reads the same as
        // a neutral one.
        percent = (int) (value * 100);
        return percent;
    }

    /**
     * Inverts brightness = ratio * 2 - 1: with a max of 100, brightness 0.5 gives (0.5 + 1) * 100
     * / 2 = 75. An unset brightness makes value NaN, which the check below replaces with the
     * centre.
     */
    public void bindBrightness(ExtFilterSeekBar view) {
        view.setDefaultValue(defaultProgress);

        float value = (brightness + 1) * view.getMax() / 2;
        //亮度框中默认是1/2处
        if (Float.isNaN(value)) {
            value = view.getMax() / 2f;// 默认0.5f一半
            // The flag tells the seek bar whether its position comes from a stored value; only the
            // unset case leaves it false.
            view.setChangedByHand(false);
        } else {
            view.setChangedByHand(true);
        }
        view.setProgress((int) value);
    }

    /**
     * Contrast 0..2 maps linearly onto 0..max, so contrast 1 lands on the centre; with max 100,
     * contrast 1.5 gives progress 75.
     */
    public void bindContrast(ExtFilterSeekBar view) {
        view.setDefaultValue(defaultProgress);

        float value;
        if (Float.isNaN(contrast)) {
            view.setChangedByHand(false);
            value = view.getMax() * 1f / 2;
        } else {
            view.setChangedByHand(true);
            value = view.getMax() * contrast / 2;
        }
        view.setProgress((int) value);
    }

    /**
     * Same 0..2 mapping as contrast; saturation 0.5 with max 100 gives progress 25.
     */
    public void bindSaturation(ExtFilterSeekBar view) {
        view.setDefaultValue(defaultProgress);

        float value;
        if (Float.isNaN(saturation)) {
            view.setChangedByHand(false);
            //中间默認
            value = view.getMax() / 2f;
        } else {
            view.setChangedByHand(true);
            value = view.getMax() * saturation / 2f;
        }
        view.setProgress((int) value);
    }

    /**
     * Sharpen is stored as the ratio, so progress is max * sharpen; when unset, the NaN product
     * casts to 0, matching the default value set here.
     */
    public void bindSharpen(ExtFilterSeekBar view) {
        view.setDefaultValue(0);
        view.setChangedByHand(!Float.isNaN(sharpen));
        view.setProgress((int) (view.getMax() * sharpen));
    }

    /**
     * Same centred mapping as brightness, undoing temperature = ratio * 2 - 1.
     */
    public void bindTemperature(ExtFilterSeekBar view) {
        view.setDefaultValue(defaultProgress);

        float value = (temperature + 1) * view.getMax() / 2;
        if (Float.isNaN(value)) {
            value = view.getMax() / 2f;//默认
            view.setChangedByHand(false);
        } else {
            view.setChangedByHand(true);
        }
        view.setProgress((int) value);
    }

    /**
     * The hand-changed flag comes from vignetteId instead of a NaN check, so a stored vignette of
     * 0 counts as unchanged; an unset vignette casts to progress 0.
     */
    public void bindVignette(ExtFilterSeekBar view) {
        view.setDefaultValue(0);
        view.setChangedByHand(-1 != vignetteId);
        view.setProgress((int) (view.getMax() * vignette));
    }


    /**
     * Centred mapping as for brightness; tint -1 gives progress 0 and tint 1 gives max.
     */
    public void bindTint(ExtFilterSeekBar view) {
        view.setDefaultValue(defaultProgress);
        float value = (tint + 1) * view.getMax() / 2;
        if (Float.isNaN(value)) {
            value = view.getMax() / 2f;
            view.setChangedByHand(false);
        } else {
            view.setChangedByHand(true);
        }
        view.setProgress((int) value);
    }

    /**
     * Centred mapping undoing highlight = ratio * 2 - 1; highlight 0 gives the centre.
     */
    public void bindHighlight(ExtFilterSeekBar view) {
        view.setDefaultValue(defaultProgress);
        float value = (highlight + 1) * view.getMax() / 2;
        if (Float.isNaN(value)) {
            value = view.getMax() / 2f;
            view.setChangedByHand(false);
        } else {
            view.setChangedByHand(true);
        }
        view.setProgress((int) value);
    }

    /**
     * Direct 0..1 mapping like sharpen, with NaN giving progress 0 and the flag false.
     */
    public void bindShadow(ExtFilterSeekBar view) {
        view.setDefaultValue(0);
        view.setChangedByHand(!Float.isNaN(shadow));
        view.setProgress((int) (view.getMax() * shadow));
    }

    /**
     * Direct 0..1 mapping; graininess 0.3 with max 100 gives progress 30.
     */
    public void bindGraininess(ExtFilterSeekBar view) {
        view.setDefaultValue(0);
        view.setChangedByHand(!Float.isNaN(graininess));
        view.setProgress((int) (view.getMax() * graininess));
    }

    /**
     * Neutral progress given to the centred seek bars as their default value; it stays 0 until
     * initDefaultProgress runs.
     */
    public int defaultProgress;

    public void initDefaultProgress(SeekBar view) {
        // Integer division, so an odd max such as 101 gives 50; the bind methods centre unset bars
        // at max / 2f, and 50.5 also casts to 50.
        defaultProgress = view.getMax() / 2;
    }

    /** Takes the seek bar's neutral position before the bind methods drive it. */
    public void attachSeekBar(SeekBar view) {
        initDefaultProgress(view);
    }

    /**
     * Centred mapping undoing lightSensation = ratio * 2 - 1.
     */
    public void bindLightSensation(ExtFilterSeekBar view) {
        view.setDefaultValue(defaultProgress);
        float value = (lightSensation + 1) * view.getMax() / 2;
        if (Float.isNaN(value)) {
            value = view.getMax() / 2f;
            view.setChangedByHand(false);
        } else {
            view.setChangedByHand(true);
        }
        view.setProgress((int) value);
    }

    /**
     * Direct 0..1 mapping; fade stores the ratio, so progress is max * fade and NaN gives 0.
     */
    public void bindFade(ExtFilterSeekBar view) {
        view.setDefaultValue(0);
        view.setChangedByHand(!Float.isNaN(fade));
        view.setProgress((int) (view.getMax() * fade));
    }

    /**
     * Centred mapping undoing exposure = ratio * 2 - 1; exposure -0.5 with max 100 gives progress
     * 25.
     */
    public void bindExposure(ExtFilterSeekBar view) {
        view.setDefaultValue(defaultProgress);
        float value = (exposure + 1) * view.getMax() / 2;
        if (Float.isNaN(value)) {
            value = view.getMax() / 2f;
            view.setChangedByHand(false);
        } else {
            view.setChangedByHand(true);
        }
        view.setProgress((int) value);
    }
}
