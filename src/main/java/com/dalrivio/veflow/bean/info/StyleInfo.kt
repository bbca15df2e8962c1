/*
 * Reads a style asset's config.json into one mutable holder for rendering: its size, layout
 * rectangles, text styling, animation frames and active time ranges. parsingConfig is the entry
 * point. It finds the asset directory, reads the JSON and fills fields in a fixed order. For video
 * assets it also hands the directory to StyleVideoInfo. Frames come either from the JSON
 * frameArray or, for APNG assets, from initApng, and are sorted before fixFrameDuration reads
 * them. onCopy makes a new instance and fills it through setStyle.
 */
package com.dalrivio.veflow.bean.info

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils

import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.base.net.JSONObjectEx
import com.alvaza.utils.MiscUtils
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.apng.ApngFrameCounter
import com.dalrivio.veflow.helper.apng.ApngFrameSource

import java.io.File

import org.json.JSONException

class StyleInfo(val sort: Sort?, val networkData: NetworkData?) {
    var type = 0
    var width = 0f
    var height = 0f
    private var isApng = false

    // 单位 ms 一般100
    private var frameDuration = 100

    //是否为竖
    var vertical = false

    //字体
    var textFont: String? = null

    //是否为可拉伸 不是为动画
    var lashen = false

    //时长
    var duration = 0
    var singleLine = false
    /**
     * Placement as fractions of CanvasSize, built from centerX/centerY and the style size, then
     * shrunk so neither side exceeds 1.
     */
    var showRectF = RectF()
    val textRectF = RectF()
    /**
     * Border insets as fractions of the style size; the default 0..1 spans the whole image.
     */
    val ninePitch = RectF(0f, 0f, 1f, 1f)
    var strokeColor = 0
    var strokeWidth = 0
    var name = ""
    var textContent = ""
    var textColor = Color.WHITE
    val frameArray: MutableList<FrameDataInfo> = ArrayList()
    val timeArrays: MutableList<TimeArrayInfo> = ArrayList()
    var localPath = ""
    var filter: String? = null
    var filterPng: String? = null
    var blendMode: String? = null
    var styleVideoInfo: StyleVideoInfo? = null

    /**
     * Takes the gap between the first two frames, so frameArray must already be sorted by time.
     * With fewer than two frames it falls back to 100. Example: frames at 0 and 80 ms give 80.
     */
    private fun fixFrameDuration() {
        frameDuration = if (frameArray.size >= 2) {
            frameArray[1].time - frameArray[0].time
        } else {
            100
        }
    }

    /**
     * Fills info's frames from an image on disk, trying <name>.png first and then <name>.apng; if
     * neither exists it returns and leaves info untouched.
     */
    private fun initApng(name: String, path: File, info: StyleInfo) {
        var file = File(path, "$name.png")
        if (!file.exists()) {
            file = File(path, "$name.apng")
        }
        if (!file.exists()) {
            return
        }
        info.frameArray.clear()
        val frameCount = ApngFrameCounter.getFrameCount(file)
        // An animated file becomes one frame per decoded image, spaced evenly by the single frame
        // delay. Example: 10 frames with a delay that s2ms turns into 50 ms give times 0 to 450
        // and a duration of 500.
        if (frameCount > 0) {
            val fs = ApngFrameSource.decode(file, name)
            val count = fs.frames.size
            val animationFrameMillisInt = MiscUtils.s2ms(fs.frameDelay)
            for (i in 0 until count) {
                val frameData = FrameDataInfo()
                frameData.time = i * animationFrameMillisInt
                frameData.pic = fs.frames[i]
                info.frameArray.add(frameData)
            }
            info.duration = animationFrameMillisInt * count
        } else {
            // 单帧图片复制为第0帧
            val targetFile = File(path, "${name}0.png")
            FileUtils.syncCopyFile(file, targetFile, null)
            val frameData = FrameDataInfo()
            frameData.time = 0
            frameData.pic = CachePathManager.toPath(targetFile)
            info.frameArray.add(frameData)
            info.duration = 200
        }
        // A range is only added when none exists; parsingConfig fills timeArrays before it calls
        // here, so on that path the parsed ranges are kept.
        if (info.timeArrays.isEmpty()) {
            info.timeArrays.add(TimeArrayInfo(0, info.duration))
        }
    }

    fun onCopy(): StyleInfo {
        val info = StyleInfo(sort, networkData)
        info.setStyle(this)
        return info
    }

    /**
     * Does nothing when path is null or no directory holding config.json is found; otherwise later
     * file lookups are relative to localPath.
     */
    fun parsingConfig(path: String?) {
        if (path == null) return
        val localPath: String? = CachePathManager.getParentDir(path, "config.json")
        if (localPath == null) return
        this.localPath = localPath
        val text =
            FileUtils.readTxtFile(CachePathManager.joinPath(this.localPath, "config.json"))
        // A JSONException, including one from the text keys read with getJSONArray or getInt,
        // lands in the catch below, which clears localPath but keeps fields already set.
        try {
            val json = JSONObjectEx(text)
            // Video assets parse the same directory themselves, before the version check, so this
            // also happens for ver 0 configs.
            if (json.has("asset_type")) {
                styleVideoInfo = StyleVideoInfo()
                styleVideoInfo!!.parsingConfig(localPath)
            }
            val ver = json.optInt("ver", 0)
            // Below ver 1 every other field keeps its default.
            if (ver < 1) {
                return
            }
            blendMode = json.optString("blendMode")
            name = json.optString("name")
            duration = (json.optDouble("duration", 1.0) * 1000).toInt()
            width = json.optDouble("width").toFloat()
            height = json.optDouble("height").toFloat()
            vertical = json.optInt("vertical", 0) == 1

            //动态拉伸
            if (json.has("stretchability")) {
                lashen = json.optInt("stretchability") == 1 // 1拉伸 0不拉伸
                if (json.has("singleLine")) {
                    singleLine = json.optInt("singleLine") == 1
                }
                val temp = json.optJSONArray("borderPadding")
                val rect = Rect()
                if (temp != null && temp.length() == 4) {
                    rect[temp.optInt(0), temp.optInt(1), temp.optInt(2)] =
                        temp.optInt(3)
                }
                if (rect.left == 0) rect.left = 1
                if (rect.top == 0) rect.top = 1
                if (rect.right == 0) rect.right = 1
                if (rect.bottom == 0) rect.bottom = 1
                // Zero insets were raised to 1. Right and bottom count from the far edge, so they
                // become 1 minus the inset fraction. Example: width 200, height 100 and
                // borderPadding [20, 10, 30, 40] give ninePitch (0.1, 0.1, 0.85, 0.6).
                ninePitch[((rect.left + 0.0) / width).toFloat(), ((rect.top + 0.0) / height).toFloat(), ((width + 0.0 - rect.right) / width).toFloat()] =
                    ((height + 0.0 - rect.bottom) / height).toFloat()
            }
            type = json.optInt("type", 2)
            if (type == 0) {//文字
                textFont = json.optString("textFont", "")
                if (!TextUtils.isEmpty(textFont)) {
                    val temp = json.optJSONArray("strokeColor")
                    if (temp != null && temp.length() == 3) {
                        strokeColor = Color.rgb(temp.optInt(0), temp.optInt(1), temp.optInt(2))
                    }
                    strokeWidth = json.optInt("strokeWidth", 0)
                }
                val array = json.getJSONArray("textPadding")
                val l = array.optInt(0)
                val t = array.optInt(1)
                val r = array.optInt(2)
                val b = array.optInt(3)

                if (lashen) {
                    textRectF[l.toFloat() / width, t.toFloat() / height, (width - r) / width] =
                        (height - b) / height
                } else {
                    // Without lashen, l and t are the text centre and textWidth/textHeight its
                    // size. Example: width 200, height 100, l 100, t 50, textWidth 80 and
                    // textHeight 40 give textRectF (0.3, 0.3, 0.7, 0.7).
                    val centen_x = json.getInt("textWidth") / 2f
                    val centen_y = json.getInt("textHeight") / 2f
                    textRectF[(l - centen_x) / width, (t - centen_y) / height, (l + centen_x) / width] =
                        (t + centen_y) / height
                }
                textContent = json.optString("textContent")
                val temp = json.optJSONArray("textColor")
                if (temp != null && temp.length() == 3) {
                    textColor = Color.rgb(temp.optInt(0), temp.optInt(1), temp.optInt(2))
                }
            }
            // Subtracting half the style size in canvas fractions turns the centre into the left
            // and top edges. Example: CanvasSize.width 1000, width 200 and centerX 0.5 give left
            // 0.4 and right 0.6.
            val cx = json.optDouble("centerX").toFloat() - width / 2 / CanvasSize.width
            val cy = json.optDouble("centerY").toFloat() - height / 2 / CanvasSize.height
            showRectF[cx, cy, cx + width / CanvasSize.width] = cy + height / CanvasSize.height
            timeArrays.clear()
            val times = json.optJSONArray("timeArray")
            // Begin and end times are in seconds and stored in ms; with no timeArray a single
            // 0–100 ms range is used.
            if (times != null && times.length() > 0) {
                var i = 0
                val size = times.length()
                while (i < size) {
                    val item = times.getJSONObject(i)
                    timeArrays.add(
                        TimeArrayInfo(
                            (item.optDouble("beginTime") * 1000).toInt(),
                            (item.optDouble("endTime") * 1000).toInt()
                        )
                    )
                    i++
                }
            } else {
                timeArrays.add(TimeArrayInfo(0, 100))
            }
            isApng = json.optInt("apng", 0) == 1
            frameArray.clear()
            if (isApng) {
                initApng(name, File(localPath), this)
            } else {
                val frames = json.optJSONArray("frameArray")
                val frameDir = CachePathManager.toPath(File(localPath, name))
                if (frames != null && frames.length() > 0) {
                    for (i in 0 until frames.length()) {
                        val item = frames.getJSONObject(i)
                        val frameData = FrameDataInfo()
                        frameData.time = (item.optDouble("time") * 1000).toInt()
                        // The .webp name wins when that file exists; otherwise the .png name is
                        // used without being checked.
                        frameData.pic = (frameDir + item.optInt("pic")) + ".webp"
                        if (!FileUtils.isExist(frameData.pic)) {
                            frameData.pic = (frameDir + item.optInt("pic")) + ".png"
                        }
                        frameArray.add(frameData)
                    }
                } else {
                    // With no frame list, one frame at 0 ms is used. The names tried, in order,
                    // are frameDir plus 0.webp, 0.png, .jpg and .png. The last is kept even if it
                    // is absent.
                    val frameData = FrameDataInfo()
                    frameData.time = 0
                    frameData.pic = (frameDir + "0") + ".webp"
                    if (!FileUtils.isExist(frameData.pic)) {
                        frameData.pic = (frameDir + "0") + ".png"
                    }
                    if (!FileUtils.isExist(frameData.pic)) {
                        frameData.pic = "$frameDir.jpg"
                    }
                    if (!FileUtils.isExist(frameData.pic)) {
                        frameData.pic = (frameDir + "") + ".png"
                    }
                    frameArray.add(frameData)
                }
            }
            if (frameArray.size > 1) {
                frameArray.sortBy { it.time }
            }
            fixFrameDuration()
            // Scales about the centre by 0.5/width, keeping the aspect ratio. Example: width 1.25
            // and height 0.5 become 0.5 and 0.2.
            if (showRectF.width() > 1) { // 纹理过大所以缩小
                val matrix = Matrix()
                matrix.postScale(
                    0.5f / showRectF.width(),
                    0.5f / showRectF.width(),
                    showRectF.centerX(),
                    showRectF.centerY()
                )
                matrix.mapRect(showRectF, showRectF)
            }
            if (showRectF.height() > 1) {
                val matrix = Matrix()
                matrix.postScale(
                    0.5f / showRectF.height(),
                    0.5f / showRectF.height(),
                    showRectF.centerX(),
                    showRectF.centerY()
                )
                matrix.mapRect(showRectF, showRectF)
            }
            if (json.has("filter")) {
                filter = json.optString("filter")
                filterPng =
                    CachePathManager.toPath(File(localPath, "$name.png"))
            }
        } catch (e: JSONException) {
            this.localPath = ""
        }
    }

    /**
     * Rectangles are copied by value into this instance's own RectF objects. Frames are added as
     * their onCopy results, while time ranges are added as the same objects. Both lists are
     * appended to, not replaced, so the target should start empty, as it does in onCopy.
     */
    fun setStyle(styleInfo: StyleInfo) {
        type = styleInfo.type
        width = styleInfo.width
        height = styleInfo.height
        isApng = styleInfo.isApng
        frameDuration = styleInfo.frameDuration
        vertical = styleInfo.vertical
        textFont = styleInfo.textFont
        lashen = styleInfo.lashen
        duration = styleInfo.duration
        singleLine = styleInfo.singleLine
        showRectF.set(styleInfo.showRectF)
        textRectF.set(styleInfo.textRectF)
        ninePitch.set(styleInfo.ninePitch)
        strokeColor = styleInfo.strokeColor
        strokeWidth = styleInfo.strokeWidth
        name = styleInfo.name
        textContent = styleInfo.textContent
        textColor = styleInfo.textColor

        for (v in styleInfo.frameArray) {
            val info: FrameDataInfo = v.onCopy()
            frameArray.add(info)
        }
        timeArrays.addAll(styleInfo.timeArrays)
        filter = styleInfo.filter
        filterPng = styleInfo.filterPng
        blendMode = styleInfo.blendMode
        styleVideoInfo = styleInfo.styleVideoInfo?.onCopy()
        localPath = styleInfo.localPath
    }
}
