/*
 * Holds the tone adjustment values of an image edit, where NaN marks a value that was never set,
 * and converts them to and from SeekBar progress. initValue loads the values from an
 * IMediaParamImp and the per-parameter *Value methods place an ExtFilterSeekBar from them.
 * setFeaturesValue writes a 0..1 progress fraction back into the field chosen by mStatus, and
 * onSaveConfig copies every field back out. init must run before the two-sided bars are filled,
 * because they take mDefaultValue as their neutral point. onAutoSmoothScroll scrolls a
 * HorizontalScrollView so a chosen child sits in the middle of its parent's visible area.
 */
package com.dalrivio.camera.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import com.dalrivio.camera.R;
import com.dalrivio.camera.bean.IMediaParamImp;
import com.dalrivio.common.bean.MenuStatue;
import com.dalrivio.common.widget.ExtFilterSeekBar;

/**
 * 对图像调色参数进行解析、赋值，并与UI进度值相互转换
 */
public class ToneUIHelper {
    /**
     * 图像参数
     */
    public float mBrightness = Float.NaN;// 亮度，-1->1.0 范围
    /**
     * Every value field starts as NaN, and resetImp sets them all back to NaN; the *Value methods
     * test for NaN to show a bar at its neutral position and mark it as not changed by hand.
     */
    public float mContrast = Float.NaN;// 对比度，-1->1.0 范围
    public float mSaturation = Float.NaN;// 饱和度，-1->1.0 范围
    public float mSharpen = Float.NaN;// 锐化，0->1.0 范围
    /**
     * setFeaturesValue stores it as value * 2 - 1, so a progress fraction of 0..1 gives -1..1, the
     * same as the other two-sided values.
     */
    public float mTemperature = Float.NaN;//色温
    /**
     * Written only through fixVignette, which keeps vignetteId in step with it.
     */
    public float mVignette = Float.NaN; //晕影
    public float mTint = Float.NaN; //色调，-1->1.0 范围
    public float mHighlight = Float.NaN; //高光，-1->1.0 范围
    public float mShadow = Float.NaN; //阴影，-1->1.0 范围
    public float mGraininess = Float.NaN; //颗粒，0->1.0 范围
    public float mLightSensation = Float.NaN; //光感，-1->1.0 范围
    public float mFade = Float.NaN;//褪色，0->1.0 范围
    public float mExposure = Float.NaN;//曝光，-1->1.0 范围

    /**
     * fixVignette sets a fixed nonzero id whenever mVignette is not exactly 0, and -1 when it is
     * 0.
     */
    public int vignetteId = -1;//晕影id，未启用时为-1

    /**
     * UI状态值
     */
    public MenuStatue mStatus = MenuStatue.reset;

    /**
     * UI断点
     */
    public int mDefaultValue;
    /**
     * 默认取值范围
     */
    private static final int UI_MAX_VALUE = 100;

    /**
     * 初始化
     *
     * @param value SeekBar
     */
    public void init(SeekBar value) {
        // Integer division, so a max of 100 gives 50 and a max of 101 also gives 50; the two-sided
        // bars use this as their default (neutral) progress.
        mDefaultValue = value.getMax() / 2;
    }

    /**
     * Reads the field chosen by the current mStatus.
     */
    public int getUIVarValue() {
        return getUIVarValue(mStatus);
    }

    /**
     * 根据状态值转化成进度值给UI
     *
     * @param status MenuStatue
     * @return int
     */

    public int getUIVarValue(MenuStatue status) {
        // Stays 0 for a status with no case here (such as reset), so such a status yields progress
        // 0.
        float value = 0;
        switch (status) {
            case brightness:
                value = mBrightness;
                break;
            case contrast:
                value = mContrast;
                break;
            case saturation:
                value = mSaturation;
                break;
            case sharpen:
                value = mSharpen;
                break;
            case temperature:
                value = mTemperature;
                break;
            case tint:
                value = mTint;
                break;
            case vignette:
                value = mVignette;
                break;
            case exposure:
                value = mExposure;
                break;
            case lightSensation:
                value = mLightSensation;
                break;
            case graininess:
                value = mGraininess;
                break;
            case highlight:
                value = mHighlight;
                break;
            case shadow:
                value = mShadow;
                break;
            case fade:
                value = mFade;
                break;
        }
        // Scales to a -100..100 range for two-sided values and 0..100 for one-sided ones, e.g.
        // -0.25 gives -25; the cast truncates toward zero, and a NaN (unset) field becomes 0.
        return (int) (value * UI_MAX_VALUE);
    }

    /**
     * UI进度值转化为图像参数：亮度，饱和度，对比度值等参数。
     *
     * @param value progress
     * @return String id
     */
    public int setFeaturesValue(float value) {

        // value is a progress fraction; two-sided values map it with value * 2 - 1 (0.75 gives
        // 0.5, 0.5 gives 0), and sharpen, graininess and fade store it unchanged. The returned
        // string resource labels the changed parameter; for any other status nothing is stored and
        // the unknown label comes back.
        if (mStatus == MenuStatue.brightness) {
            mBrightness = value * 2 - 1f;
            return R.string.lannovo_filter_brightness;
        } else if (mStatus == MenuStatue.contrast) {
            mContrast = value * 2 - 1f;
            return R.string.lannovo_filter_contrast;
        } else if (mStatus == MenuStatue.saturation) {
            mSaturation = value * 2 - 1f;
            return R.string.lannovo_filter_saturation;
        } else if (mStatus == MenuStatue.sharpen) {
            mSharpen = value;
            return R.string.lannovo_filter_sharpness;
        } else if (mStatus == MenuStatue.temperature) {
            mTemperature = value * 2 - 1f;
            return R.string.lannovo_filter_temperature;
        } else if (mStatus == MenuStatue.tint) {
            mTint = value * 2 - 1f;
            return R.string.lannovo_filter_tone;
        } else if (mStatus == MenuStatue.vignette) {
            // Goes through fixVignette so vignetteId changes together with the value.
            fixVignette(value);
            return R.string.lannovo_filter_vignette;
        } else if (mStatus == MenuStatue.highlight) {
            mHighlight = value * 2 - 1f;
            return R.string.lannovo_filter_highlight;
        } else if (mStatus == MenuStatue.shadow) {
            mShadow = value * 2 - 1f;
            return R.string.lannovo_filter_shadow;
        } else if (mStatus == MenuStatue.graininess) {
            mGraininess = value;
            return R.string.lannovo_filter_keli;
        } else if (mStatus == MenuStatue.lightSensation) {
            mLightSensation = value * 2 - 1f;
            return R.string.lannovo_filter_guanggan;
        } else if (mStatus == MenuStatue.fade) {
            mFade = value;
            return R.string.lannovo_filter_hese;
        } else if (mStatus == MenuStatue.exposure) {
            mExposure = value * 2 - 1f;
            return R.string.lannovo_filter_exposure;
        }

        return R.string.lannovo_filter_unknow;
    }

    /**
     * 更新晕影值及对应的晕影id
     *
     * @param value float
     */
    private void fixVignette(float value) {
        mVignette = value * 2 - 1f;
        // Exact float comparison: only a fraction of exactly 0.5 maps to 0 and clears the id; a
        // NaN input also counts as not equal to 0.
        if (mVignette != 0) {
            vignetteId = (1 << 16) + 17;
        } else {
            vignetteId = -1;
        }
    }

    /**
     * One-sided bar: default 0 and progress max * mFade, e.g. max 100 and fade 0.3 gives 30; when
     * mFade is NaN the int cast gives 0 and the bar is marked as not changed by hand.
     */
    public void fadeValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(0);
        filterSeekBar.setChangedByHand(!Float.isNaN(mFade));
        filterSeekBar.setProgress((int) (filterSeekBar.getMax() * mFade));
    }

    public void exposureValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(mDefaultValue);
        // Maps -1..1 to 0..max, e.g. max 100 and exposure -0.5 gives 25; a NaN field makes
        // progress NaN, which the next check catches.
        float progress = (filterSeekBar.getMax() * (1 + mExposure)) / 2;
        if (Float.isNaN(progress)) {
            // Unset value: put the thumb at the middle and mark the bar as not changed by hand.
            progress = filterSeekBar.getMax() / 2f;
            filterSeekBar.setChangedByHand(false);
        } else {
            filterSeekBar.setChangedByHand(true);
        }
        filterSeekBar.setProgress((int) progress);
    }

    public void lightSensationValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(mDefaultValue);
        // Same mapping and NaN handling as exposureValue.
        float progress = (filterSeekBar.getMax() * (1 + mLightSensation)) / 2;
        if (Float.isNaN(progress)) {
            progress = filterSeekBar.getMax() / 2f;
            filterSeekBar.setChangedByHand(false);
        } else {
            filterSeekBar.setChangedByHand(true);
        }
        filterSeekBar.setProgress((int) progress);
    }

    /**
     * Same one-sided handling as fadeValue, with 0 progress when the value is unset.
     */
    public void graininessValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(0);
        filterSeekBar.setChangedByHand(!Float.isNaN(mGraininess));
        filterSeekBar.setProgress((int) (filterSeekBar.getMax() * mGraininess));
    }

    public void highlightValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(mDefaultValue);
        // Same mapping as exposureValue; the NaN check runs on the computed progress.
        float progress = (filterSeekBar.getMax() * (1 + mHighlight)) / 2;
        if (Float.isNaN(progress)) {
            progress = filterSeekBar.getMax() / 2f;
            filterSeekBar.setChangedByHand(false);
        } else {
            filterSeekBar.setChangedByHand(true);
        }
        filterSeekBar.setProgress((int) (progress));
    }

    public void shadowValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(mDefaultValue);
        float progress;
        // Checks the field itself before computing progress; the result matches the exposureValue
        // pattern.
        if (Float.isNaN(mShadow)) {
            progress = filterSeekBar.getMax() / 2f;
            filterSeekBar.setChangedByHand(false);
        } else {
            progress = (filterSeekBar.getMax() * (1 + mShadow)) / 2;
            filterSeekBar.setChangedByHand(true);
        }
        filterSeekBar.setProgress((int) (progress));
    }

    public void vignetteValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(mDefaultValue);
        float progress;
        // Same order as shadowValue: NaN check first, then max * (1 + mVignette) / 2.
        if (Float.isNaN(mVignette)) {
            progress = filterSeekBar.getMax() / 2f;
            filterSeekBar.setChangedByHand(false);
        } else {
            progress = (filterSeekBar.getMax() * (1 + mVignette)) / 2;
            filterSeekBar.setChangedByHand(true);
        }
        filterSeekBar.setProgress((int) (progress));
    }

    public void tintValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(mDefaultValue);
        // Same mapping and NaN handling as exposureValue.
        float progress = (filterSeekBar.getMax() * (1 + mTint)) / 2;
        if (Float.isNaN(progress)) {
            progress = filterSeekBar.getMax() / 2f;
            filterSeekBar.setChangedByHand(false);
        } else {
            filterSeekBar.setChangedByHand(true);
        }
        filterSeekBar.setProgress((int) (progress));
    }

    public void temperatureValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(mDefaultValue);
        // Same mapping and NaN handling as exposureValue.
        float progress = (filterSeekBar.getMax() * (1 + mTemperature)) / 2;
        if (Float.isNaN(progress)) {
            progress = filterSeekBar.getMax() / 2f;
            filterSeekBar.setChangedByHand(false);
        } else {
            filterSeekBar.setChangedByHand(true);
        }
        filterSeekBar.setProgress((int) progress);
    }

    public void sharpenValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(0);
        // One-sided like fadeValue: default 0, progress max * mSharpen, 0 when unset.
        filterSeekBar.setChangedByHand(!Float.isNaN(mSharpen));
        filterSeekBar.setProgress((int) (filterSeekBar.getMax() * mSharpen));
    }

    public void saturationValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(mDefaultValue);
        // Same mapping and NaN handling as exposureValue.
        float progress = (filterSeekBar.getMax() * (1 + mSaturation)) / 2;
        if (Float.isNaN(progress)) {
            progress = filterSeekBar.getMax() / 2f;
            filterSeekBar.setChangedByHand(false);
        } else {
            filterSeekBar.setChangedByHand(true);
        }
        filterSeekBar.setProgress((int) progress);
    }

    public void contrastValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(mDefaultValue);
        float progress;
        // initValue caps mContrast at 1, so this progress never goes past max for loaded values.
        progress = (filterSeekBar.getMax() * (1 + mContrast)) / 2;
        if (Float.isNaN(progress)) {
            progress = filterSeekBar.getMax() / 2f;
            filterSeekBar.setChangedByHand(false);
        } else {
            filterSeekBar.setChangedByHand(true);
        }
        filterSeekBar.setProgress((int) (progress));
    }

    public void brightnessValue(ExtFilterSeekBar filterSeekBar) {
        filterSeekBar.setDefaultValue(mDefaultValue);
        float progress;
        // Same mapping and NaN handling as exposureValue.
        progress = (filterSeekBar.getMax() * (1 + mBrightness)) / 2;
        if (Float.isNaN(progress)) {
            progress = filterSeekBar.getMax() / 2f;
            filterSeekBar.setChangedByHand(false);
        } else {
            filterSeekBar.setChangedByHand(true);
        }
        filterSeekBar.setProgress((int) (progress));
    }

    /**
     * 保存参数至IMediaParamImp
     *
     * @param editParam cameraParams
     */
    public void onSaveConfig(IMediaParamImp editParam) {
        // A null target is ignored; NaN values are copied as they are, so unset parameters stay
        // unset in the target.
        if (editParam != null) {
            editParam.setBrightness(mBrightness);
            editParam.setContrast(mContrast);
            editParam.setSaturation(mSaturation);
            editParam.setSharpen(mSharpen);
            editParam.setTemperature(mTemperature);
            editParam.setTintValue(mTint);
            editParam.setHighlightsValue(mHighlight);
            editParam.setShadowsValue(mShadow);
            editParam.setGraininess(mGraininess);
            editParam.setLightSensation(mLightSensation);
            editParam.setFade(mFade);
            editParam.setVignette(mVignette);
            editParam.setVignetteId(vignetteId);
            editParam.setExposure(mExposure);
        }
    }

    /**
     * 从{@link IMediaParamImp}中解析各参数的值
     *
     * @param editParam {@link IMediaParamImp}
     */
    public void initValue(IMediaParamImp editParam) {
        // A null source leaves every field as it was.
        if (editParam != null) {
            mBrightness = editParam.getBrightness();
            // Only contrast is capped, at 1; Math.min returns NaN when given NaN, so an unset
            // contrast stays unset.
            mContrast = Math.min(1, editParam.getContrast());
            mSaturation = editParam.getSaturation();
            mSharpen = editParam.getSharpen();
            mTemperature = editParam.getTemperature();
            mVignette = editParam.getVignette();
            mTint = editParam.getTintValue();
            mHighlight = editParam.getHighlightsValue();
            mShadow = editParam.getShadowsValue();
            mGraininess = editParam.getGraininess();
            mLightSensation = editParam.getLightSensation();
            mFade = editParam.getFade();
            mExposure = editParam.getExposure();
            vignetteId = editParam.getVignetteId();
        }
    }

    /**
     * 置空
     */
    public void resetImp() {
        // Clears the parameter values and the vignette id only; mStatus and mDefaultValue are
        // kept.
        mBrightness = Float.NaN;
        mContrast = Float.NaN;
        mSaturation = Float.NaN;
        mSharpen = Float.NaN;
        mVignette = Float.NaN;
        mTemperature = Float.NaN;
        mTint = Float.NaN;
        mHighlight = Float.NaN;
        mShadow = Float.NaN;
        mGraininess = Float.NaN;
        mLightSensation = Float.NaN;
        mFade = Float.NaN;
        mExposure = Float.NaN;
        vignetteId = -1;
    }

    @Override
    public String toString() {
        // Lists every field, including mStatus and mDefaultValue, for logging.
        return "ToneUIHelper{" +
                "mBrightness=" + mBrightness +
                ", mContrast=" + mContrast +
                ", mSaturation=" + mSaturation +
                ", mSharpen=" + mSharpen +
                ", mTemperature=" + mTemperature +
                ", mVignette=" + mVignette +
                ", mTint=" + mTint +
                ", mHighlight=" + mHighlight +
                ", mShadow=" + mShadow +
                ", mGraininess=" + mGraininess +
                ", mLightSensation=" + mLightSensation +
                ", mFade=" + mFade +
                ", mExposure=" + mExposure +
                ", vignetteId=" + vignetteId +
                ", mStatus=" + mStatus +
                ", mDefaultValue=" + mDefaultValue +
                '}';
    }

    /**
     * 对HorizontalScrollView 自动居中
     *
     * @param view       View
     * @param scrollView HorizontalScrollView
     */
    public void onAutoSmoothScroll(View view, HorizontalScrollView scrollView) {
        // Either argument being null does nothing; the view's parent must be a ViewGroup or the
        // cast below throws.
        if (view != null && scrollView != null) {
            Rect urect = new Rect();
            view.getGlobalVisibleRect(urect);
            Rect prect = new Rect();
            ((ViewGroup) view.getParent()).getGlobalVisibleRect(prect);
            // Centers are taken from the visible rectangles in screen coordinates, so the parent
            // center is the middle of what is visible.
            int childCenterX = urect.left + (urect.right - urect.left) / 2;
            int parentCenterX = prect.left + (prect.right - prect.left) / 2;
            // e.g. child center 300 and parent center 200 give dx = -100, and scrolling by +100
            // moves the child's center onto 200.
            int dx = parentCenterX - childCenterX;
            scrollView.smoothScrollBy(-dx, 0);
        }
    }
}
