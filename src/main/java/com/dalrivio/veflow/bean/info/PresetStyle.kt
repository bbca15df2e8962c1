/*
 * Describes a preset text style, identified by id, whose asset file resolves to localPath.
 * parsingConfig must be called explicitly to fill the styling fields from a config.json found
 * under that path. Until then alpha stays at 1 and every other style field stays zero or false.
 * Colors in the config are r, g, b, a arrays, which rgb2Color packs into ARGB ints.
 */
package com.dalrivio.veflow.bean.info

import android.graphics.Color
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.base.net.JSONObjectEx
import com.dalrivio.veflow.cache.CachePathManager
import org.json.JSONException
import java.io.File

class PresetStyle(
    val id: String,
    val file: String,
    var cover: String,
) {
    var textColor: Int = 0 // 字体颜色
    var strokeColor: Int = 0 // 描边颜色
    var strokeValue: Float = 0f //描边值
    var shadowColor: Int = 0 // 阴影颜色
    var shadowDistance: Float = 0f // 阴影间隔
    var shadowRadius: Float =  0f; // 阴影模糊
    var shadowAngle: Float = 0f; // 阴影角度
    var lineSpacing: Float = 0f; // 字符行距
    var wordKerning: Float = 0f; // 字符间距
    var isStroke: Boolean = false // 是否有描边
    var isShadow: Boolean = false // 是否有阴影
    var isBold: Boolean = false // 是否加粗
    var isItalic: Boolean = false // 是否斜体
    var isUnderline: Boolean = false // 是否下划线
    /**
     * Packed ARGB label color, reset to 0 by any versioned config that lacks a usable label array.
     */
    var label: Int = 0 //(标签颜色)

    /**
     * 先找目录下的 config.json，找不到再找一级子目录下的 config.json
     */
    private fun getConfigPath(dir: String) : String? {
        // The top-level file wins, and subdirectories are searched only when it is absent.
        var path = CachePathManager.joinPath(dir, "config.json")
        if (FileUtils.isExist(path)) {
            return path
        }
        // A missing or unlistable directory yields null, so no config is found.
        val listFiles = File(dir).listFiles() ?: return null
        // The search goes one level deep and returns the first subdirectory holding config.json,
        // in listFiles order, which is not guaranteed to be stable.
        listFiles.forEach {
            if (it.isDirectory) {
                path = CachePathManager.toPath(File(it, "config.json"))
                if (FileUtils.isExist(path)) {
                    return path
                }
            }
        }
        return  null
    }

    // 数组顺序为 r, g, b, a
    private fun rgb2Color(color: IntArray?):Int {
        // Null or short arrays give 0, which is fully transparent black.
        if (color == null || color.size < 4) return 0
        // For example, [255, 0, 0, 128] becomes argb(128, 255, 0, 0), a half-transparent red.
        return Color.argb(color[3], color[0], color[1], color[2])
    }

    fun parsingConfig() {//预设样式的特殊处理
        // Nothing happens when the asset path is null or no config.json is found.
        localPath?.let { path ->
            getConfigPath(path)?.let {
                val configStr = FileUtils.readTxtFile(CachePathManager.normalizePath(it))
                try {
                    val json =  JSONObjectEx(configStr)
                    // Configs with no ver, or with ver below 1, leave every field untouched.
                    if (json.optInt("ver",0) >= 1) {//说明是预设配置项
                        json.optJSONArray("textColor")?.let {
                            // Only arrays with at least four entries are used, and entries past
                            // the fourth are ignored.
                            if (it.length() > 3) {
                                val color = intArrayOf(it.optInt(0), it.optInt(1), it.optInt(2), it.optInt(3))
                                textColor = rgb2Color(color)
                            }
                        }
                        // Flags become true only for the value 1, so a missing key sets them to
                        // false.
                        isStroke = json.optInt("isStroke") == 1
                        if (isStroke) {//有描边
                            json.optJSONArray("strokeColor")?.let {
                                if (it.length() > 3) {
                                    val color = intArrayOf(it.optInt(0), it.optInt(1), it.optInt(2), it.optInt(3))
                                    strokeColor = rgb2Color(color)
                                }
                            }
                            // Stroke color and width change only when stroke is enabled, so a
                            // disabled stroke keeps its earlier values.
                            strokeValue = json.optDouble("strokeValue").toFloat()
                        }
                        isShadow = json.optInt("isShadow") == 1
                        if (isShadow) {
                            json.optJSONArray("shadowColor")?.let {
                                if (it.length() > 3) {
                                    val color = intArrayOf(it.optInt(0), it.optInt(1), it.optInt(2), it.optInt(3))
                                    shadowColor = rgb2Color(color)
                                }
                            }
                            shadowDistance = json.optDouble("shadowDistance").toFloat()
                            shadowRadius = json.optDouble("shadowRadius").toFloat()
                            shadowAngle = json.optDouble("shadowAngle").toFloat()
                            // NaN readings are reset to 0.
                            if (shadowDistance.isNaN()) shadowDistance = 0f
                            if (shadowRadius.isNaN()) shadowRadius = 0f
                            if (shadowAngle.isNaN()) shadowAngle = 0f
                        }
                        // Unlike alpha, the label is always rewritten and falls back to 0.
                        var labelColor = 0
                        json.optJSONArray("label")?.let {
                            if (it.length() > 3) {
                                labelColor = rgb2Color(intArrayOf(it.optInt(0), it.optInt(1), it.optInt(2), it.optInt(3)))
                            }
                        }
                        label = labelColor
                        // Alpha, lineSpacing and wordKerning keep their earlier values when their
                        // keys are absent.
                        if (json.has("alpha")) {//存在透明度
                            alpha = json.optDouble("alpha").toFloat()
                        }
                        isBold = json.optInt("isBold") == 1//是否加粗
                        isItalic = json.optInt("isItalic") == 1//是否斜体
                        isUnderline = json.optInt("isUnderline") == 1//是否下划线
                        if (json.has("lineSpacing")) {//行距
                            lineSpacing = json.optDouble("lineSpacing").toFloat()
                        }
                        if (json.has("wordKerning")) {//字间距
                            wordKerning = json.optDouble("wordKerning").toFloat()
                        }
                    }
                } catch (json_err: JSONException) {
                    // A parse error is only logged, and fields assigned before the failure keep
                    // their new values.
                    json_err.printStackTrace()
                }
            }
        }
    }

    /**
     * Resolved once from file at construction, and parsingConfig depends on it.
     */
    val localPath : String? = CachePathManager.getAssetPath(file)
    /**
     * Fully opaque by default, and only a config with an alpha key changes it.
     */
    var alpha = 1f
}
