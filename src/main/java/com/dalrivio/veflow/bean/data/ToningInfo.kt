/*
 * Holds a set of colour-adjustment values and turns them into filter configurations for playback
 * and into JSON for drafts and templates. getEffectList and filterList build the same
 * VisualFilterConfig objects from the fields. The effect list also wraps each one in an EffectInfo
 * that covers 0 to the given duration. A second config with id 65553 is added only when vignetteId
 * is not -1, so vignetteId switches the vignette on and vignetteValue sets its strength. JSON
 * stores the vignette value but not its id, and readTemplateJson works the id back out from that
 * value.
 */
package com.dalrivio.veflow.bean.data

import com.alvaza.models.EffectInfo
import com.alvaza.models.VisualFilterConfig
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

/**
 * 调色数据信息类
 */
class ToningInfo(//亮度值
    var brightnessValue: Float = 0f,
    //对比度值
    var contrastValue: Float = 1f,
    //饱和度值
    var saturationValue: Float = 1f,
    //锐化值
    var sharpenValue: Float = 0f,
    //色温值
    var temperatureValue: Float = 0f,
    //色调值
    var tintValue: Float = 0f,
    //高亮
    var hightlightValue: Float = 0f,
    //阴影
    var shadowValue: Float = 0f,
    //颗粒度
    var graininessValue: Float = 0f,
    //光感
    var lightSensationValue: Float = 0f,
    //褪色
    var fadeValue: Float = 0f,
    //暗角
    var vignetteId: Int = -1,
    var vignetteValue: Float = 0f,
    //曝光
    var exposureValue: Float = 0f
) : BaseInfo() {

    /**
     * Builds one EffectInfo with all the basic adjustments, plus a vignette EffectInfo when the
     * vignette is enabled. Every effect uses applyRange 0 and the timeline range 0..duration, so a
     * duration of 5f gives both effects the range 0 to 5.
     */
    fun getEffectList(duration: Float): List<EffectInfo> {
        val cartoonList = mutableListOf<EffectInfo>()
        val info = EffectInfo()
        // Config id 0 carries every basic adjustment in one object. Each field below is copied
        // from the current property value, so changing this ToningInfo later does not change
        // effects already returned.
        val filterConfig = VisualFilterConfig(0)
        filterConfig.brightness = brightnessValue
        filterConfig.contrast = contrastValue
        filterConfig.saturation = saturationValue
        filterConfig.sharpen = sharpenValue
        filterConfig.temperature = temperatureValue
        filterConfig.tint = tintValue
        filterConfig.highlights = hightlightValue
        filterConfig.shadows = shadowValue
        filterConfig.graininess = graininessValue
        filterConfig.lightSensation = lightSensationValue
        filterConfig.fade = fadeValue
        filterConfig.exposure = exposureValue
        info.filterConfig = filterConfig
        info.applyRange = 0
        info.setTimelineRange(0f, duration)
        cartoonList.add(info)

        // Only vignetteId decides this. A nonzero vignetteValue with vignetteId -1 produces no
        // vignette effect.
        if (vignetteId != -1) {
            val vfc13 = VisualFilterConfig(65553)
            vfc13.defaultValue = vignetteValue
            val get13Info = EffectInfo()
            get13Info.filterConfig = vfc13
            get13Info.applyRange = 0
            get13Info.setTimelineRange(0f, duration)
            cartoonList.add(get13Info)
        }
        return cartoonList
    }

    /**
     * Produces the same configs as getEffectList, without EffectInfo wrappers or timeline ranges.
     * It is rebuilt on every read, so each access returns a new list, and any new field has to be
     * added to both builders.
     */
    val filterList: List<VisualFilterConfig>
        get() {
            val cartoonList = ArrayList<VisualFilterConfig>()
            val vfc = VisualFilterConfig(0)
            vfc.brightness = brightnessValue
            vfc.contrast = contrastValue
            vfc.saturation = saturationValue
            vfc.sharpen = sharpenValue
            vfc.temperature = temperatureValue
            vfc.tint = tintValue
            vfc.highlights = hightlightValue
            vfc.shadows = shadowValue
            vfc.graininess = graininessValue
            vfc.lightSensation = lightSensationValue
            vfc.fade = fadeValue
            vfc.exposure = exposureValue
            cartoonList.add(vfc)
            if (vignetteId != -1) {
                val vfc13 = VisualFilterConfig(65553)
                vfc13.defaultValue = vignetteValue
                cartoonList.add(vfc13)
            }
            return cartoonList
        }

    /**
     * 判断是否被修改过
     */
    fun isModified(): Boolean {
        // Compares each field with its constructor default: 1f for contrast and saturation, -1 for
        // vignetteId and 0f for the rest. The comparison is exact, so a slider left at 0.0001f
        // counts as modified. NaN also counts, because NaN != 0f is true.
        return brightnessValue != 0f
                || contrastValue != 1f
                || saturationValue != 1f
                || sharpenValue != 0f
                || temperatureValue != 0f
                || tintValue != 0f
                || hightlightValue != 0f
                || shadowValue != 0f
                || graininessValue != 0f
                || lightSensationValue != 0f
                || fadeValue != 0f
                || vignetteValue != 0f
                || vignetteId != -1
                || exposureValue != 0f
    }

    /**
     * 赋值一份复制对象
     */
    fun onCopy(): ToningInfo {
        // The arguments are positional and must follow the constructor's order, in which
        // vignetteId comes before vignetteValue.
        val toningInfo = ToningInfo(
            brightnessValue,
            contrastValue,
            saturationValue,
            sharpenValue,
            temperatureValue,
            tintValue,
            hightlightValue,
            shadowValue,
            graininessValue,
            lightSensationValue,
            fadeValue,
            vignetteId,
            vignetteValue,
            exposureValue
        )
        // The BaseInfo mark fields are not constructor parameters, so they are copied by hand.
        toningInfo.markName = markName
        toningInfo.markCover = markCover
        toningInfo.markCoverId = markCoverId
        return toningInfo
    }

    /**
     * Drafts reuse the template format, so a draft holds exactly the same keys as a template.
     */
    override fun toDraftJson(): JSONObject? {
        return toTemplateJson()
    }

    /**
     * Each NaN is replaced by that field's neutral default, 1 for saturation and contrast and 0
     * otherwise, because JSONObject.put rejects NaN with a JSONException. Any JSONException
     * returns null instead of a partly filled object.
     */
    override fun toTemplateJson(): JSONObject? {
        val toningObj = JSONObject()
        try {
            toningObj.put(
                KEY_FILTER_VIGNETTE,
                if (vignetteValue.isNaN()) 0 else vignetteValue
            )//暗角

            toningObj.put(
                KEY_FILTER_SHARPNESS,
                if (sharpenValue.isNaN()) 0 else sharpenValue
            )//锐化

            toningObj.put(
                KEY_FILTER_SATURATION,
                if (saturationValue.isNaN()) 1 else saturationValue
            )//饱和

            toningObj.put(
                KEY_FILTER_CONTRAST,
                if (contrastValue.isNaN()) 1 else contrastValue
            )//对比度

            toningObj.put(
                KEY_FILTER_BRIGHTNESS,
                if (brightnessValue.isNaN()) 0 else brightnessValue
            )//亮度

            toningObj.put(
                KEY_FILTER_TEMPERATURE,
                if (temperatureValue.isNaN()) 0 else temperatureValue
            )//色温

            toningObj.put(
                KEY_FILTER_TINT,
                if (tintValue.isNaN()) 0 else tintValue
            )//色调
            toningObj.put(
                KEY_FILTER_HIGHLIGHT,
                if (hightlightValue.isNaN()) 0 else hightlightValue
            )//高光
            toningObj.put(
                KEY_FILTER_SHADOW,
                if (shadowValue.isNaN()) 0 else shadowValue
            )//阴影
            toningObj.put(
                KEY_FILTER_GRAININESS,
                if (graininessValue.isNaN()) 0 else graininessValue
            )//颗粒
            toningObj.put(
                KEY_FILTER_LIGHT_SENSATION,
                if (lightSensationValue.isNaN()) 0 else lightSensationValue
            )//光感
            toningObj.put(
                KEY_FILTER_FADE,
                if (fadeValue.isNaN()) 0 else fadeValue
            )//褪色
            toningObj.put(
                KEY_FILTER_EXPOSURE,
                if (exposureValue.isNaN()) 0 else exposureValue
            )//曝光
        } catch (e: JSONException) {
            return null
        }
        return toningObj
    }

    /**
     * Toning uses no external files, so there is nothing to move and success is always reported.
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        return true
    }

    companion object {
        private const val KEY_FILTER_VIGNETTE = "vignette"//暗角
        private const val KEY_FILTER_SHARPNESS = "sharpness"//锐化
        private const val KEY_FILTER_SATURATION = "saturation"//饱和
        private const val KEY_FILTER_CONTRAST = "contrast"//对比度
        private const val KEY_FILTER_BRIGHTNESS = "brightness"//亮度
        /**
         * The temperature value is stored under a key whose name differs from the field.
         * readTemplateJson reads it back through this same constant.
         */
        private const val KEY_FILTER_TEMPERATURE = "whiteBalance"//色温
        private const val KEY_FILTER_TINT = "tint"//色调
        private const val KEY_FILTER_HIGHLIGHT = "highlight"//高光
        private const val KEY_FILTER_SHADOW = "shadows"//阴影
        private const val KEY_FILTER_GRAININESS = "graininess"//颗粒
        private const val KEY_FILTER_LIGHT_SENSATION = "lightSensation"//光感
        private const val KEY_FILTER_FADE = "fade"//褪色
        private const val KEY_FILTER_EXPOSURE = "exposure" //曝光

        /**
         * Reverses toTemplateJson. Values are read as doubles and narrowed to Float. For example,
         * a stored vignette of 0.005 gives vignetteId -1, so no vignette filter is built, yet
         * vignetteValue stays 0.005 and isModified returns true.
         */
        @JvmStatic
        fun readTemplateJson(json: JSONObject): ToningInfo {
            // A missing or non-numeric key falls back to the neutral default passed to optDouble.
            var vignetteValue =
                json.optDouble(KEY_FILTER_VIGNETTE, 0.0).toFloat()//暗角
            // 暗角值接近0时视为未启用
            val vignetteId = if (abs(vignetteValue - 0f) < 0.01f) -1 else 65553

            val sharpenValue =
                json.optDouble(KEY_FILTER_SHARPNESS, 0.0).toFloat()//锐化
            val saturationValue =
                json.optDouble(KEY_FILTER_SATURATION, 1.0).toFloat()//饱和
            val contrastValue =
                json.optDouble(KEY_FILTER_CONTRAST, 1.0).toFloat()//对比度
            val brightnessValue =
                json.optDouble(KEY_FILTER_BRIGHTNESS, 0.0).toFloat()//亮度
            val temperatureValue =
                json.optDouble(KEY_FILTER_TEMPERATURE, 0.0).toFloat()//色温
            val tintValue =
                json.optDouble(KEY_FILTER_TINT, 0.0).toFloat()//色调
            //高光
            val hightlightValue = json.optDouble(KEY_FILTER_HIGHLIGHT, 0.0).toFloat()
            //阴影
            val shadowValue =
                json.optDouble(KEY_FILTER_SHADOW, 0.0).toFloat()
            //颗粒
            val graininessValue =
                json.optDouble(KEY_FILTER_GRAININESS, 0.0).toFloat()
            //光感
            val lightSensationValue =
                json.optDouble(KEY_FILTER_LIGHT_SENSATION, 0.0).toFloat()
            //褪色
            val fadeValue =
                json.optDouble(KEY_FILTER_FADE, 0.0).toFloat()
            //曝光
            val exposureValue =
                json.optDouble(KEY_FILTER_EXPOSURE, 0.0).toFloat()
            // Positional order matches the constructor, as in onCopy.
            return ToningInfo(
                brightnessValue,  //亮度值
                contrastValue,  //对比度值
                saturationValue,  //饱和度值
                sharpenValue,  //锐化值
                temperatureValue,  //色温值
                tintValue,  //色调值
                hightlightValue,  //高亮
                shadowValue,  //阴影
                graininessValue,  //颗粒度
                lightSensationValue,  //光感
                fadeValue,  //褪色
                vignetteId,  //暗角 ID
                vignetteValue,  //暗角值
                exposureValue //曝光
            )
        }
    }
}
