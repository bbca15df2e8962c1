/*
 * Keeps the tone adjustment values for a filter panel, using NaN to mean "never adjusted". A bar
 * fraction from 0 to 1 enters through setFeaturesValue. It is stored in the field chosen by
 * mStatus, as -1..1 for centred adjustments or unchanged 0..1 for sharpen, graininess and fade.
 * The per-adjustment seek bar methods run the other way, setting an ExtFilterSeekBar's default
 * mark, by-hand flag and position from the stored value. initValue loads the fields from an
 * IMediaParamImp, onSaveConfig writes them back, and resetImp clears them. init should run first
 * so mDefaultValue holds half the bar's max for the centred bars.
 */
package com.lannovo.uisdk.fragment.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.common.bean.MenuStatue;
import com.dalrivio.common.widget.ExtFilterSeekBar;

/**
 * 参数调节辅助类
 */

public class ToneUIHelper
{
    /**
     * Default mark for centred bars; 0 until init runs.
     */
    public int mDefaultValue;
    /**
     * NaN in any of these fields means unset. The seek bar methods then place the bar at its
     * default and clear the by-hand flag, and onSaveConfig writes the NaN through unchanged.
     */
    public float mBrightness = Float.NaN;
    public float mContrast = Float.NaN;
    public float mSaturation = Float.NaN;
    public float mSharpen = Float.NaN;
    public float mTemperature = Float.NaN;
    public float mVignette = Float.NaN;
    public float mTint = Float.NaN;
    public float mHighlight = Float.NaN;
    public float mShadow = Float.NaN;
    public float mGraininess = Float.NaN;
    public float mLightSensation = Float.NaN;
    public float mFade = Float.NaN;
    public float mExposure = Float.NaN;
    /**
     * Stays -1 while the vignette is unset or exactly 0; otherwise fixVignette sets it to the
     * fixed constant 65553.
     */
    public int vignetteId = -1;//暗角：默认值
    /**
     * Chooses which field setFeaturesValue writes and which one the no-argument getUIVarValue
     * reads.
     */
    public MenuStatue mStatus = MenuStatue.reset;
    private final int nUIMaxValue = 100;
    private VisualFilterConfig.RGB mRgb;
    private VisualFilterConfig.HighLightShadow mHsv;
    private VisualFilterConfig.Hsl mHsl;


    public void init(SeekBar seekBar)
    {
        // Integer division: max 100 gives 50, and max 101 also gives 50.
        mDefaultValue = seekBar.getMax() / 2;
    }

    public int getUIVarValue()
    {
        return getUIVarValue(mStatus);
    }

    /**
     * Scales the stored value by 100 and truncates toward zero. A brightness of 0.357 gives 35,
     * and -1 gives -100. An unset NaN value casts to 0, and a type with no case here, such as
     * reset, also yields 0.
     */
    public int getUIVarValue(MenuStatue type)
    {
        float result = 0;
        switch (type)
        {
            case brightness:
                result = mBrightness;
                break;
            case contrast:
                result = mContrast;
                break;
            case saturation:
                result = mSaturation;
                break;
            case sharpen:
                result = mSharpen;
                break;
            case temperature:
                result = mTemperature;
                break;
            case tint:
                result = mTint;
                break;
            case vignette:
                result = mVignette;
                break;
            case highlight:
                result = mHighlight;
                break;
            case shadow:
                result = mShadow;
                break;
            case graininess:
                result = mGraininess;
                break;
            case lightSensation:
                result = mLightSensation;
                break;
            case fade:
                result = mFade;
                break;
            case exposure:
                result = mExposure;
                break;
        }
        return (int) (result * nUIMaxValue);
    }

    /**
     * progress is the bar's fraction from 0 to 1. Centred adjustments map it by progress * 2 - 1,
     * so 0.75 gives 0.5 and 0.5 gives 0. The return value is the string resource id of the
     * adjustment's label. When mStatus matches no branch, no field changes and the unknown label
     * id is returned.
     */
    public int setFeaturesValue(float progress)
    {
        if (mStatus == MenuStatue.brightness)
        {
            mBrightness = progress * 2 - 1;
            return R.string.lannovo_filter_brightness;
        } else if (mStatus == MenuStatue.contrast)
        {
            mContrast = progress * 2 - 1;
            return R.string.lannovo_filter_contrast;
        } else if (mStatus == MenuStatue.saturation)
        {
            mSaturation = progress * 2 - 1;
            return R.string.lannovo_filter_saturation;
        } else if (mStatus == MenuStatue.sharpen)
        {
            // One-sided adjustment: the fraction is stored as is, 0 to 1, matching the 0-based
            // default in sharpenValue.
            mSharpen = progress;
            return R.string.lannovo_filter_sharpness;
        } else if (mStatus == MenuStatue.temperature)
        {
            mTemperature = progress * 2 - 1;
            return R.string.lannovo_filter_temperature;
        } else if (mStatus == MenuStatue.tint)
        {
            mTint = progress * 2 - 1;
            return R.string.lannovo_filter_tone;
        } else if (mStatus == MenuStatue.vignette)
        {
            fixVignette(progress);
            return R.string.lannovo_filter_vignette;
        } else if (mStatus == MenuStatue.highlight)
        {
            mHighlight = progress * 2 - 1;
            return R.string.lannovo_filter_highlight;
        } else if (mStatus == MenuStatue.shadow)
        {
            mShadow = progress * 2 - 1;
            return R.string.lannovo_filter_shadow;
        } else if (mStatus == MenuStatue.graininess)
        {

            mGraininess = progress;
            return R.string.lannovo_filter_keli;
        } else if (mStatus == MenuStatue.lightSensation)
        {
            mLightSensation = progress * 2 - 1;
            return R.string.lannovo_filter_guanggan;
        } else if (mStatus == MenuStatue.fade)
        {
            mFade = progress;
            return R.string.lannovo_filter_hese;
        } else if (mStatus == MenuStatue.exposure)
        {
            mExposure = progress * 2 - 1;
            return R.string.lannovo_filter_exposure;
        }
        return R.string.lannovo_filter_unknow;
    }

    private void fixVignette(float progress)
    {
        final float fMin = -1;
        final float fMax = 1;
        // progress * 2 - 1, the same mapping the other centred adjustments use.
        mVignette = progress * (fMax - fMin) - 1;
        // The isNaN test is needed because a NaN progress leaves mVignette as NaN, which never
        // equals 0.
        if (Float.isNaN(progress) || mVignette == 0)
            vignetteId = -1;
        else
            vignetteId = 65553;
    }

    /**
     * One-sided bar: the default mark is 0, and the position is max * fade, so max 100 and fade
     * 0.4 gives 40. Unset reads as 0 and is flagged as not changed by hand.
     */
    public void fadeValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(0);
        float fade = Float.isNaN(mFade) ? 0 : mFade;
        seekBar.setChangedByHand(!Float.isNaN(mFade));
        seekBar.setProgress((int) (seekBar.getMax() * fade));
    }

    public void exposureValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(mDefaultValue);
        float exposure = Float.isNaN(mExposure) ? 0 : mExposure;
        // Inverse of progress * 2 - 1, using max * (v + 1) / 2: max 100 and exposure 0.5 give 75,
        // and -1 gives 0.
        float exposureValue = seekBar.getMax() * (exposure - (-1)) / 2;
        if (Float.isNaN(mExposure))
        {
            seekBar.setChangedByHand(false);
            // Unset exposure is placed at the bar's centre; with max 101 this is 50.5, truncated
            // to 50 by the cast below.
            exposureValue = seekBar.getMax() / 2f;
        } else
            seekBar.setChangedByHand(true);
        seekBar.setProgress((int) exposureValue);
    }

    public void lightSensationValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(mDefaultValue);
        float light = Float.isNaN(mLightSensation) ? 0 : mLightSensation;
        float lightValue = seekBar.getMax() * (light - (-1)) / 2;
        if (Float.isNaN(mLightSensation))
        {
            seekBar.setChangedByHand(false);
            lightValue = seekBar.getMax() / 2f;
        } else
            seekBar.setChangedByHand(true);

        seekBar.setProgress((int) lightValue);
    }

    public void graininessValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(0);
        float progress = Float.isNaN(mGraininess) ? 0 : mGraininess;
        seekBar.setChangedByHand(!Float.isNaN(mGraininess));
        seekBar.setProgress((int) (seekBar.getMax() * progress));
    }

    public void highlightValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(mDefaultValue);
        float highlight = Float.isNaN(mHighlight) ? 0 : mHighlight;
        float highlightValue = seekBar.getMax() * (highlight - (-1)) / 2;
        if (Float.isNaN(mHighlight) )
        {
            seekBar.setChangedByHand(false);
            highlightValue = seekBar.getMax() / 2f;
        } else
            seekBar.setChangedByHand(true);

        seekBar.setProgress((int) highlightValue);
    }

    public void shadowValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(mDefaultValue);
        float shadowValue;
        // Unlike exposure, the mapping is computed only when shadow is set; the results match the
        // other centred bars.
        if (Float.isNaN(mShadow))
        {
            seekBar.setChangedByHand(false);
            shadowValue = seekBar.getMax() / 2f;
        } else
        {
            seekBar.setChangedByHand(true);
            shadowValue = seekBar.getMax() * (mShadow - (-1)) / 2;
        }

        seekBar.setProgress((int) shadowValue);
    }

    public void vignetteValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(mDefaultValue);
        float vignetteValue;
        // Same centre-or-mapped placement as shadow, using the -1..1 value written by fixVignette.
        if (Float.isNaN(mVignette))
        {
            seekBar.setChangedByHand(false);
            vignetteValue = seekBar.getMax() / 2f;
        } else
        {
            seekBar.setChangedByHand(true);
            vignetteValue = seekBar.getMax() * (mVignette - (-1)) / 2;
        }

        seekBar.setProgress((int) vignetteValue);
    }

    public void tintValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(mDefaultValue);
        float tint = Float.isNaN(mTint) ? 0 : mTint;
        float progress = seekBar.getMax() * (tint - (-1)) / 2;
        if (Float.isNaN(mTint))
        {
            seekBar.setChangedByHand(false);
            progress = seekBar.getMax() / 2f;
        } else
            seekBar.setChangedByHand(true);

        seekBar.setProgress((int) progress);
    }

    public void temperatureValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(mDefaultValue);
        float temperature = Float.isNaN(mTemperature) ? 0 : mTemperature;
        float progress = seekBar.getMax() * (temperature - (-1)) / 2;
        if (Float.isNaN(mTemperature))
        {
            seekBar.setChangedByHand(false);
            progress = seekBar.getMax() / 2f;
        } else
            seekBar.setChangedByHand(true);

        seekBar.setProgress((int) progress);
    }

    public void sharpenValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(0);
        float sharpen = Float.isNaN(mSharpen) ? 0 : mSharpen;
        seekBar.setChangedByHand(!Float.isNaN(mSharpen));
        seekBar.setProgress((int) (seekBar.getMax() * sharpen));
    }

    public void saturationValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(mDefaultValue);

        float saturationValue;
        // The NaN substitution has no effect here, because the mapped branch runs only when
        // mSaturation is set.
        float saturation = Float.isNaN(mSaturation) ? 0 : mSaturation;
        if(Float.isNaN(mSaturation)) {
            seekBar.setChangedByHand(false);
            saturationValue = seekBar.getMax() / 2f;
        }
        else {
            seekBar.setChangedByHand(true);
            saturationValue = seekBar.getMax() * (saturation - (-1)) / 2;
        }

        seekBar.setProgress((int) saturationValue);
    }

    public void contrastValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(mDefaultValue);
        float contrastValue;
        float contrast = Float.isNaN(mContrast) ? 0 : mContrast;
        if(Float.isNaN(mContrast)) {
            seekBar.setChangedByHand(false);
            contrastValue = seekBar.getMax() / 2f;
        }
        else {
            seekBar.setChangedByHand(true);
            contrastValue = seekBar.getMax() * (contrast - (-1)) / 2;
        }
        seekBar.setProgress((int) contrastValue);
    }

    public void brightnessValue(ExtFilterSeekBar seekBar)
    {
        seekBar.setDefaultValue(mDefaultValue);
        float brightness = Float.isNaN(mBrightness) ? 0 : mBrightness;
        float progress = seekBar.getMax() * (brightness - (-1)) / 2;
        if (Float.isNaN(mBrightness))
        {
            seekBar.setChangedByHand(false);
            progress = seekBar.getMax() / 2f;
        } else
            seekBar.setChangedByHand(true);
        seekBar.setProgress((int) progress);
    }


    /**
     * A null target saves nothing. The NaN of unset adjustments and the vignetteId are written so
     * the target can tell unset from zero.
     */
    public void onSaveConfig(IMediaParamImp mediaParamImp)
    {
        if (null != mediaParamImp)
        {
            mediaParamImp.setBrightness(mBrightness);
            mediaParamImp.setContrast(mContrast);
            mediaParamImp.setSaturation(mSaturation);
            mediaParamImp.setSharpen(mSharpen);
            mediaParamImp.setTemperature(mTemperature);
            mediaParamImp.setTintValue(mTint);
            mediaParamImp.setHighlightsValue(mHighlight);
            mediaParamImp.setShadowsValue(mShadow);
            mediaParamImp.setGraininess(mGraininess);
            mediaParamImp.setLightSensation(mLightSensation);
            mediaParamImp.setFade(mFade);
            mediaParamImp.setVignette(mVignette);
            mediaParamImp.setVignetteId(vignetteId);
            mediaParamImp.setExposure(mExposure);
            mediaParamImp.setHsv(mHsv); // 高光与阴影
            mediaParamImp.setHsl(mHsl);//HSL
            mediaParamImp.setRgb(mRgb);//RGB
        }
    }

    public void initValue(IMediaParamImp mParamImp)
    {
        if (null != mParamImp)
        {
            mBrightness = mParamImp.getBrightness();
            // Only contrast is capped, at 1. Math.min returns NaN when either argument is NaN, so
            // an unset contrast stays unset.
            mContrast = Math.min(1, mParamImp.getContrast());
            mSaturation = mParamImp.getSaturation();
            mSharpen = mParamImp.getSharpen();
            mTemperature = mParamImp.getTemperature();
            mVignette = mParamImp.getVignette();
            mTint = mParamImp.getTintValue();
            mHighlight = mParamImp.getHighlightsValue();
            mShadow = mParamImp.getShadowsValue();
            mGraininess = mParamImp.getGraininess();
            mLightSensation = mParamImp.getLightSensation();
            mFade = mParamImp.getFade();
            mExposure = mParamImp.getExposure();

            // The vignetteId is taken as stored rather than re-derived by fixVignette, so it may
            // not match mVignette.
            vignetteId = mParamImp.getVignetteId();
            mHsv = mParamImp.getHsv();
            mHsl = mParamImp.getHsl();
            mRgb = mParamImp.getRgb();
        }
    }

    /**
     * Leaves RGB, highlight/shadow and HSL as new empty config objects rather than null, so a
     * later onSaveConfig writes those objects.
     */
    public void resetImp()
    {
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
        mRgb = new VisualFilterConfig.RGB();
        mHsv = new VisualFilterConfig.HighLightShadow();
        mHsl = new VisualFilterConfig.Hsl();
    }

    public VisualFilterConfig.RGB getRgb()
    {
        return mRgb;
    }

    public void setRgb(VisualFilterConfig.RGB rgb)
    {
        mRgb = rgb;
    }

    public VisualFilterConfig.HighLightShadow getHsv()
    {
        return mHsv;
    }

    public void setHsv(VisualFilterConfig.HighLightShadow hsv)
    {
        mHsv = hsv;
    }

    public VisualFilterConfig.Hsl getHsl()
    {
        return mHsl;
    }

    public void setHsl(VisualFilterConfig.Hsl hsl)
    {
        mHsl = hsl;
    }

    /**
     * 将view位置，通过滚动水平滚动布局居中
     */
    public static void onAutoSmoothScroll(View view, HorizontalScrollView mScrollView)
    {
        // 点击选中的位置居中
        if (view != null && mScrollView != null)
        {
            // Centres the tapped view in the scroll view. It compares the horizontal centre of the
            // view with that of its parent, both in screen coordinates. With a parent centre at
            // 500 and a view centre at 650, dx = 150, which scrolls right by 150 pixels. The
            // view's parent must be a ViewGroup, or the cast below throws.
            Rect viewRect = new Rect();
            view.getGlobalVisibleRect(viewRect);

            Rect parentRect = new Rect();
            ((ViewGroup) view.getParent()).getGlobalVisibleRect(parentRect);
            int centerX = parentRect.left + parentRect.width() / 2;
            int selectX = viewRect.left + viewRect.width() / 2;
            int dx = -(centerX - selectX);
            mScrollView.smoothScrollBy(dx, 0);
        }
    }


}
