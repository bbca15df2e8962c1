/*
 * Keeps tone adjustment values, all starting at NaN, and turns them into the list of
 * VisualFilterConfig posted to configsData. postConfigs copies the fields into an IMediaParamImp
 * and builds from it one base config with the adjustments, plus a vignette config when vignetteId
 * is not -1. loadFrom and saveTo copy the same fourteen values to and from a ToneUiHelper without
 * posting. applyChanges, resetAll and onCameraPrepared are the only public calls that publish.
 */
package com.dalrivio.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import e.h.a.util.ToneUiHelper
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.camera.bean.IMediaParamImp

class ToneViewModel : ViewModel() {
    
    /**
     * Rebuilds the list from the current fields every time, so changing a field has no effect on
     * configsData until the next publishing call.
     */
    private fun postConfigs() {
        val p = buildParams()
        val list = buildConfigs(p)
        configsData.postValue(list)
    }

    /**
     * A newly prepared camera gets the current tone configs again.
     */
    fun onCameraPrepared() {
        postConfigs()
    }

    /**
     * Nothing is posted here; the new id only takes effect at the next postConfigs.
     */
    fun setVignetteId(id: Int) {
        vignetteId = id
    }

    private fun buildParams(): IMediaParamImp {
        val p = IMediaParamImp()
        p.brightness = brightness
        p.contrast = contrast
        p.saturation = saturation
        p.sharpen = sharpen
        p.vignette = vignette
        p.vignetteId = vignetteId
        p.temperature = temperature
        p.tintValue = tint
        p.highlightsValue = highlights
        p.shadowsValue = shadows
        p.graininess = graininess
        p.lightSensation = lightSensation
        p.fade = fade
        p.exposure = exposure
        return p
    }

    /**
     * The list has one or two entries: a vignetteId of -1 gives only the base config, while a
     * vignetteId of 3 adds a second config whose value is the vignette strength.
     */
    private fun buildConfigs(mediaParamImp: IMediaParamImp): List<VisualFilterConfig> {
        val list = ArrayList<VisualFilterConfig>()
        val basic = VisualFilterConfig(0)
        applyParams(basic, mediaParamImp)
        // The base config's default value is set to NaN after its adjustments are applied.
        basic.setDefaultValue(java.lang.Float.NaN)
        list.add(basic)
        // Vignette strength reaches the output only through this second config, because
        // applyParams never sets it on the base config.
        if (mediaParamImp.vignetteId != -1) {
            // native vignette filter
            val vignetteCfg = VisualFilterConfig(65553)
            // The id itself is not passed to the config; it only decides whether this config is
            // added.
            vignetteCfg.setDefaultValue(mediaParamImp.vignette)
            list.add(vignetteCfg)
        }
        return list
    }

    /**
     * Twelve setters are applied; vignette and vignetteId are handled by buildConfigs instead.
     */
    private fun applyParams(
        config: VisualFilterConfig,
        mediaParamImp: IMediaParamImp
    ) {
        config.setBrightness(mediaParamImp.brightness)
        config.setContrast(mediaParamImp.contrast)
        config.setSaturation(mediaParamImp.saturation)
        config.setSharpen(mediaParamImp.sharpen)
        config.setTemperature(mediaParamImp.temperature)
        config.setTint(mediaParamImp.tintValue)
        config.setHighlights(mediaParamImp.highlightsValue)
        config.setShadows(mediaParamImp.shadowsValue)
        config.setGraininess(mediaParamImp.graininess)
        config.setLightSensation(mediaParamImp.lightSensation)
        config.setExposure(mediaParamImp.exposure)
        config.setFade(mediaParamImp.fade)
    }
    val configsData: MutableLiveData<List<VisualFilterConfig>> = MutableLiveData<List<VisualFilterConfig>>()
    /**
     * Posted with null only by resetAll; the value carries nothing.
     */
    val resetEvent: MutableLiveData<Void?> = MutableLiveData<Void?>()
    /**
     * Set to true by applyChanges and to false by resetAll.
     */
    val resetState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    var brightness: Float = Float.NaN

    var contrast: Float = Float.NaN

    var saturation: Float = Float.NaN
    var sharpen: Float = Float.NaN

    var vignette: Float = Float.NaN
    var temperature: Float = Float.NaN
    /**
     * A value of -1 leaves the vignette config out of the list.
     */
    private var vignetteId: Int = -1

    var tint: Float = Float.NaN
    var highlights: Float = Float.NaN
    var shadows: Float = Float.NaN
    var lightSensation: Float = Float.NaN
    var fade: Float = Float.NaN

    var exposure: Float = Float.NaN
    var graininess: Float = Float.NaN

    fun applyChanges() {
        resetState.postValue(true)
        postConfigs()
    }

    /**
     * Only the fields are copied; call applyChanges to publish them.
     */
    fun loadFrom(toneUIHelper: ToneUiHelper) {
        brightness = toneUIHelper.brightness
        contrast = toneUIHelper.contrast
        saturation = toneUIHelper.saturation
        sharpen = toneUIHelper.sharpen
        vignette = toneUIHelper.vignette
        temperature = toneUIHelper.temperature
        tint = toneUIHelper.tint
        highlights = toneUIHelper.highlights
        shadows = toneUIHelper.shadows
        lightSensation = toneUIHelper.lightSensation
        fade = toneUIHelper.fade
        exposure = toneUIHelper.exposure
        graininess = toneUIHelper.graininess
        vignetteId = toneUIHelper.vignetteId
    }

    /**
     * Lists all fourteen stored values, including vignetteId.
     */
    override fun toString(): String {
        return "ToneViewModel(" +
                "mBrightness=" + brightness +
                ", mContrast=" + contrast +
                ", mSaturation=" + saturation +
                ", mSharpen=" + sharpen +
                " mVignette=" + vignette +
                ", mTint=" + tint +
                ", mHighlight=" + highlights +
                ", mLightSensation=" + lightSensation +
                ", mFade=" + fade +
                ", mGraininess=" + graininess +
                ", mShadow=" + shadows +
                ", mExposure=" + exposure +
                ", vignettId=" + vignetteId +
                ", mTemperature=" + temperature +
                ", )"
    }

    /**
     * The fields are cleared before the three posts, so the list that follows holds only a base
     * config; vignetteId is back to -1.
     */
    fun resetAll() {
        brightness = java.lang.Float.NaN
        contrast = java.lang.Float.NaN
        saturation = java.lang.Float.NaN
        sharpen = java.lang.Float.NaN
        vignette = java.lang.Float.NaN
        temperature = java.lang.Float.NaN
        tint = java.lang.Float.NaN
        highlights = java.lang.Float.NaN
        shadows = java.lang.Float.NaN
        lightSensation = java.lang.Float.NaN
        fade = java.lang.Float.NaN
        exposure = java.lang.Float.NaN
        graininess = java.lang.Float.NaN
        vignetteId = -1
        resetEvent.postValue(null)
        resetState.postValue(false)
        postConfigs()
    }

    /**
     * Copies the same fourteen values that loadFrom reads, in the same order.
     */
    fun saveTo(toneUIHelper: ToneUiHelper) {
        toneUIHelper.brightness = brightness
        toneUIHelper.contrast = contrast
        toneUIHelper.saturation = saturation
        toneUIHelper.sharpen = sharpen
        toneUIHelper.vignette = vignette
        toneUIHelper.temperature = temperature
        toneUIHelper.tint = tint
        toneUIHelper.highlights = highlights
        toneUIHelper.shadows = shadows
        toneUIHelper.lightSensation = lightSensation
        toneUIHelper.fade = fade
        toneUIHelper.exposure = exposure
        toneUIHelper.graininess = graininess
        toneUIHelper.vignetteId = vignetteId
    }
}
