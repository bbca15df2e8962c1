/*
 * Converts a caption's style, text, layout and animations to and from JSON. The CaptionItem holds
 * the visual settings, while the optional font and flower objects supply the local file paths and
 * the network id that are copied into fields at construction. toTemplateJson writes a flat object.
 * toDraftJson adds the nested font and flower objects on top of it. readTemplateJson reverses the
 * template form, building a fresh CaptionItem and resolving stored paths against a root directory.
 */
package com.dalrivio.veflow.bean.info.template

import com.alvaza.models.caption.CaptionItem
import com.dalrivio.veflow.bean.data.AnimInfo
import com.dalrivio.veflow.bean.data.TtfInfo
import com.dalrivio.veflow.bean.info.FlowerInfo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.cache.CachePathManager

import app.media.fileExists
import app.media.JsonConverter

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CaptionItemInfo(val item: CaptionItem,
                      animList: Map<AnimType, AnimInfo?>?,
                      var ttfInfo: TtfInfo?,
                      var flowerInfo: FlowerInfo?) {
    /**
     * Holds only non-null animations, one per AnimType; a second entry for the same type replaces
     * the first.
     */
    val animList = mutableMapOf<AnimType, AnimInfo>()
    var fontPath: String? = null
    var flowerPath: String? = null
    var flowerResourceId: String? = null

    /**
     * Runs before any caller can touch the path fields, so fontPath, flowerPath and
     * flowerResourceId start out mirroring ttfInfo and flowerInfo, or null when those are absent.
     * Later code may replace them independently.
     */
    init {
        fontPath = ttfInfo?.movePath
        flowerPath = flowerInfo?.movePath
        flowerResourceId = flowerInfo?.networkData?.id
        // Here animList names the nullable constructor parameter, not the property. Null map
        // values are dropped while copying into this.animList.
        animList?.forEach { (type, anim) ->
            if (anim != null) this.animList[type] = anim
        }
    }

    /**
     * Returns null whenever toTemplateJson fails, because the ?.apply is then skipped. A failure
     * while putting the nested font or flower object is not caught here and propagates to the
     * caller.
     */
    @Throws(JSONException::class)
    fun toDraftJson(): JSONObject? {
        return toTemplateJson()?.apply {
            ttfInfo?.run { put(KEY_FONT, this.toDraftJson()) }
            flowerInfo?.run { put(KEY_FLOWER, this.toDraftJson()) }
        }

    }

    /**
     * 获取信息
     */
    fun toTemplateJson(): JSONObject? {
        // Any JSONException from a put discards the partly built object and yields null rather
        // than throwing.
        return try {
            JSONObject().apply {
                put(KEY_TEXT, item.textContent)//文本
                put(KEY_TEXT_HINT, item.hintContent)//提示
                put(KEY_TEXT_COLOR, JsonConverter.colorToJson(item.textColor))//文本颜色
                put(KEY_SHOW, JsonConverter.rectToJson(item.showRect))//RECT
                // Only one alignment value is stored: the vertical one when vertical is 1,
                // otherwise the horizontal one. Reading it back applies the same value to both.
                put(KEY_ALIGNMENT,
                        if (item.vertical == 1) item.alignmentVer else item.alignmentHor)//对齐
                put(KEY_IS_BOLD, item.isBold)//加粗
                put(KEY_IS_ITALIC, item.isItalic)//斜体
                put(KEY_IS_UNDERLINE, item.isUnderline)//下划线
                put(KEY_IS_SHADOW, item.isShadow)//阴影
                // Shadow details are written only while the shadow is on. readTemplateJson
                // likewise reads them only when isShadow is true, so the two sides must keep this
                // condition in step.
                if (item.isShadow) {
                    put(KEY_SHADOW_COLOR, JsonConverter.colorToJson(item.shadowColor))//颜色
                    put(KEY_SHADOW_RADIUS, item.shadowRadius)//模糊
                    put(KEY_SHADOW_DISTANCE, item.shadowDistance)//偏移
                    put(KEY_SHADOW_ANGLE, item.shadowAngle)//角度
                    put(KEY_SHADOW_ALPHA, item.shadowAlpha)
                }
                put(KEY_OPACITY, item.alpha)//透明度
                put(KEY_ANGLE, item.angle)//角度
                put(KEY_STROKE, item.isOutline)//描边
                // Same pattern as the shadow block: width and colour exist in the JSON only for
                // outlined captions.
                if (item.isOutline) {
                    put(KEY_STROKE_WIDTH, item.outlineWidth)//宽度
                    put(KEY_STROKE_COLOR, JsonConverter.colorToJson(item.outlineColor))//颜色
                }
                put(KEY_BACKGROUND_COLOR, JsonConverter.colorToJson(item.backgroundColor))//背景
                put(KEY_KTV_COLOR, JsonConverter.colorToJson(item.ktvColor))//ktv
                put(KEY_KTV_OUTLINE_COLOR, JsonConverter.colorToJson(item.ktvOutlineColor))
                put(KEY_KTV_SHADOW_COLOR, JsonConverter.colorToJson(item.ktvShadowColor))
                put(KEY_LINE_SPACING, item.lineSpacing)//行间距
                put(KEY_WORD_KERNING, item.wordKerning)//字间距
                // An empty map writes no animates key at all. On reading, optJSONArray then
                // returns null and no animations are added.
                if (animList.isNotEmpty()) {
                    put(KEY_ANIM, JSONArray().apply {
                        animList.forEach { info ->
                            info.value?.run {
                                // An animation whose own toTemplateJson returns null is left out
                                // of the array silently.
                                this.toTemplateJson()?.run { put(this) }
                            }
                        }
                    })
                }
                // With org.json, putting a null value removes the key. A null path therefore
                // leaves the key absent, and readTemplateJson then keeps the path taken from
                // ttfInfo or flowerInfo in init.
                put(KEY_FONT_PATH, fontPath)//本地字体
                put(KEY_FLOWER_PATH, flowerPath)//本地花字
                put(KEY_FLOWER_RESOURCE, flowerResourceId)//网络花字id
            }
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * These key strings are shared by the writers and the reader, so a change to one changes the
     * format in both directions.
     */
    companion object {
        private const val KEY_FONT = "font"
        private const val KEY_FLOWER = "flower"

        private const val KEY_TEXT = "text"
        private const val KEY_TEXT_HINT = "textHint"
        private const val KEY_TEXT_COLOR = "textColor"
        private const val KEY_SHOW = "showRectF"
        private const val KEY_ALIGNMENT = "textAlignment"
        private const val KEY_IS_BOLD = "isBold"
        private const val KEY_IS_ITALIC = "isItalic"
        private const val KEY_IS_UNDERLINE = "isUnderline"
        private const val KEY_IS_SHADOW = "isShadow"
        private const val KEY_SHADOW_COLOR = "shadowColor"
        private const val KEY_SHADOW_RADIUS = "shadowBlur"
        private const val KEY_SHADOW_DISTANCE = "shadowDistance"
        private const val KEY_SHADOW_ANGLE = "shadowAngle"
        private const val KEY_SHADOW_ALPHA = "shadowAlpha"
        private const val KEY_OPACITY = "opacity"
        private const val KEY_ANGLE = "angle"
        private const val KEY_STROKE = "isStroke"
        private const val KEY_STROKE_WIDTH = "strokeWidth"
        private const val KEY_STROKE_COLOR = "strokeColor"
        private const val KEY_BACKGROUND_COLOR = "backgroundColor"
        private const val KEY_KTV_COLOR = "ktvColor"
        private const val KEY_KTV_OUTLINE_COLOR = "ktvOutlineColor"
        private const val KEY_KTV_SHADOW_COLOR = "ktvShadowColor"
        private const val KEY_LINE_SPACING = "lineSpacing"
        private const val KEY_WORD_KERNING = "wordSpacing"
        private const val KEY_ANIM = "animates"
        private const val KEY_FONT_PATH = "fontPath"
        private const val KEY_FLOWER_PATH = "flowerPath"
        private const val KEY_FLOWER_RESOURCE = "flowerResourceId"


        /**
         * Reads the nested font and flower objects first so the constructor's init can seed the
         * path fields. It then overwrites every CaptionItem property from the flat keys.
         */
        @JvmStatic
        fun readTemplateJson(rootPath: String, jsonObject: JSONObject): CaptionItemInfo {
            val ttfInfo = TtfInfo.readTemplateJson(rootPath, jsonObject.optJSONObject(KEY_FONT))
            val flowerInfo = FlowerInfo.readTemplateJson(rootPath, jsonObject.optJSONObject(KEY_FLOWER))
            // The animation map is passed as null here and filled from the animates array further
            // down.
            return CaptionItemInfo(CaptionItem(), null, ttfInfo, flowerInfo).apply {
                item.textContent = jsonObject.optString(KEY_TEXT)//文本
                item.hintContent = jsonObject.optString(KEY_TEXT_HINT)//提示
                item.textColor = JsonConverter.jsonToColor(jsonObject.optJSONObject(KEY_TEXT_COLOR))//文本颜色
                item.showRect = JsonConverter.jsonToRect(jsonObject.optJSONObject(KEY_SHOW))//RECT
                // The single stored alignment is applied as both vertical and horizontal, because
                // the writer kept only one of them.
                jsonObject.optInt(KEY_ALIGNMENT).apply { item.setAlignment(this, this) }//对齐
                item.isBold = jsonObject.optBoolean(KEY_IS_BOLD)//加粗
                item.isItalic = jsonObject.optBoolean(KEY_IS_ITALIC)//斜体
                item.isUnderline = jsonObject.optBoolean(KEY_IS_UNDERLINE)//下划线
                item.isShadow = jsonObject.optBoolean(KEY_IS_SHADOW)//阴影
                if (item.isShadow) {
                    item.setShadow(
                            JsonConverter.jsonToColor(jsonObject.optJSONObject(KEY_SHADOW_COLOR)),//颜色
                            jsonObject.optDouble(KEY_SHADOW_RADIUS).toFloat(),//模糊
                            jsonObject.optDouble(KEY_SHADOW_DISTANCE).toFloat(),//偏移
                            jsonObject.optDouble(KEY_SHADOW_ANGLE).toFloat()//角度
                    )//阴影设置
                    item.shadowAlpha = jsonObject.optDouble(KEY_SHADOW_ALPHA).toFloat()//阴影透明度
                }
                // optDouble returns NaN for a missing key, so an absent numeric field becomes
                // Float.NaN rather than a default.
                item.alpha = jsonObject.optDouble(KEY_OPACITY).toFloat()//透明度
                // Angle is read as a double and truncated. A missing key gives NaN, and
                // NaN.toInt() is 0.
                item.angle = jsonObject.optDouble(KEY_ANGLE).toInt()//角度
                item.isOutline = jsonObject.optBoolean(KEY_STROKE)//描边
                if (item.isOutline) {
                    item.outlineWidth = jsonObject.optDouble(KEY_STROKE_WIDTH).toFloat()//宽度
                    item.outlineColor = JsonConverter.jsonToColor(jsonObject.optJSONObject(KEY_STROKE_COLOR))//颜色
                }
                item.backgroundColor = JsonConverter.jsonToColor(jsonObject.optJSONObject(KEY_BACKGROUND_COLOR))//背景"backgroundColor"
                item.ktvColor = JsonConverter.jsonToColor(jsonObject.optJSONObject(KEY_KTV_COLOR))//ktv颜色
                item.ktvOutlineColor = JsonConverter.jsonToColor(jsonObject.optJSONObject(KEY_KTV_OUTLINE_COLOR))
                item.ktvShadowColor = JsonConverter.jsonToColor(jsonObject.optJSONObject(KEY_KTV_SHADOW_COLOR))
                item.lineSpacing = jsonObject.optDouble(KEY_LINE_SPACING).toFloat()//行间距
                item.wordKerning = jsonObject.optDouble(KEY_WORD_KERNING).toFloat()//字间距
                jsonObject.optJSONArray(KEY_ANIM)?.run {//动画
                    for (i in 0 until this.length()) {
                        // Entries that AnimInfo cannot parse return null and are skipped. Entries
                        // with the same animType overwrite one another, so the last one in the
                        // array wins.
                        AnimInfo.readTemplateJson(rootPath, this.optJSONObject(i))?.run { animList[this.animType] = this }
                    }
                }
                val ttfPath = jsonObject.optString(KEY_FONT_PATH)
                // When the key is present, this replaces the fontPath set from ttfInfo in init. A
                // path that exists as stored is kept as is; otherwise it is resolved against rootPath.
                if (jsonObject.has(KEY_FONT_PATH)) fontPath = if (fileExists(ttfPath)) ttfPath else CachePathManager.joinPath(rootPath, ttfPath)//本地字体
                // This local shadows the property, which is why the assignment below must use
                // this.flowerPath. It follows the same present-or-resolve rule as the font path.
                val flowerPath = jsonObject.optString(KEY_FLOWER_PATH)
                if (jsonObject.has(KEY_FLOWER_PATH)) this.flowerPath = if (fileExists(flowerPath)) flowerPath else CachePathManager.joinPath(rootPath, flowerPath)//本地花字
                // Unlike the two paths, this is assigned whether or not the key exists, so it
                // always replaces the id that init took from flowerInfo.
                flowerResourceId = jsonObject.optString(KEY_FLOWER_RESOURCE)//网络花字id
            }
        }
    }
}
