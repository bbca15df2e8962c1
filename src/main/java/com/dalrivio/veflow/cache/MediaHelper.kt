/*
 * Static helpers for media editing screens, grouped by task: time parsing and formatting through
 * DurationFormatter, spacing for a horizontal row of items, runtime bitness, carrying a replaced
 * MediaObject's settings and crop over to its successor, fitting rectangles to an aspect ratio,
 * creating MediaStore rows or fallback file paths, app version lookup, bitmap content checks,
 * frame export and ARGB packing. The methods share no state and can be called in any order. Both
 * MediaStore helpers and frame export rely on CachePathManager for file paths when MediaStore is
 * not used.
 */
package com.dalrivio.veflow.cache

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.os.Environment
import android.os.Process
import android.provider.MediaStore
import app.media.DurationFormatter
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.MediaObject
import com.alvaza.models.MediaType
import com.alvaza.utils.MiscUtils
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.entry.FlowSdkInit
import java.util.Locale

/**
 * 媒体/时间/资源 工具方法
 *
 * 提供版本查询、图片保存、媒体复制等方法。
 */
object MediaHelper {

    /**
     * 将时间字符串转换为毫秒
     * @param time 时间字符串
     * @return 对应毫秒数
     */
    @JvmStatic
    fun timeStringToMillis(time: String): Long =
        DurationFormatter.DateFormatter.parseTime(time)

    /**
     * 计算一行显示 times 个 item 时 item 之间的像素间距
     * @param context 上下文
     * @param times item 的数量
     * @param itemWidth item 的像素宽度
     * @return item 之间的间距（像素）
     */
    @JvmStatic
    fun computeItemSpacing(context: Context, times: Int, itemWidth: Int): Float {
        // The gap is never allowed below 12dp, even if that makes the row wider than the screen.
        val minSpace: Int = CoreUtils.dip2px(context, 12f)
        // Usable row width is the screen width minus 40dp in total for the margins.
        val sWidth: Int = CoreUtils.getMetrics().widthPixels - CoreUtils.dip2px(context, 40f)
        // Leftover width is divided by times, not times - 1, so each cell gets one gap. Example:
        // sWidth 1000, 4 items of 200 gives space 50.
        var space: Float = (sWidth - times * itemWidth) * 1f / times
        if (space < minSpace) {
            space = minSpace.toFloat()
        }
        val cellSize: Float = itemWidth + space
        // With space 50 and cells of 250 the row fills exactly 1000, which is not less, so control
        // falls into the loop; no i exceeds 1000 there, and 50 is returned at the end.
        if (times * cellSize < sWidth) {
            return space
        }
        // 放不下时，调整间距让第一个超出屏幕的 item 只露出 40%~60%
        for (i in 3..times) {
            if (i * cellSize > sWidth) {
                // Fraction of the i-th cell that lies past the right edge.
                val coefficient: Float = (i * cellSize - sWidth) * 1f / cellSize
                val delta: Float = when {
                    coefficient <= 0.4f -> 0.4f
                    coefficient >= 0.6f -> 0.6f
                    else -> coefficient
                }
                // Widens the gaps so that i - 1 cells leave (1 - delta) of an old cell width
                // visible. Example: sWidth 1000, itemWidth 300, cell 336, i 3: coefficient 8/336
                // is clamped to 0.4, giving (1000 - 201.6) / 2 - 300 = 99.2.
                return (sWidth - (1 - delta) * cellSize) / (i - 1) - itemWidth
            }
        }
        return space
    }

    /**
     * 判断当前进程是否运行在 64 位环境
     * @return 如果是 64 位返回 true
     */
    @JvmStatic
    fun is64BitRuntime(): Boolean {
        // API 26+ asks Process directly; API 23 to 25 checks whether os.arch contains "64";
        // anything older is reported as not 64-bit.
        val is64BitSystem = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                Process.is64Bit()
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                val arch = System.getProperty("os.arch")
                (arch != null && arch.contains("64"))
            }
            else -> {
                false
            }
        }

        return is64BitSystem
    }

    /**
     * 将毫秒数格式化为时间字符串
     * @param time 毫秒数
     * @return 时间字符串
     */
    @JvmStatic
    fun formatTime(time: Long): String =
        DurationFormatter.DateFormatter.formatTime(time)

    /**
     * 将旧 MediaObject 的属性与效果复制到新 MediaObject，新媒体会继承旧媒体的部分属性/特效/裁剪区域/显示区域等
     * @param newMedia 新创建的媒体
     * @param oldMedia 被替换的旧媒体
     */
    @JvmStatic
    fun copyMediaProperties(newMedia: MediaObject, oldMedia: MediaObject) {
        val isImg: Boolean = newMedia.mediaType == MediaType.MEDIA_IMAGE_TYPE
        /* 拷贝参数/特效 到新的媒体 */
        newMedia.effectInfos = oldMedia.effectInfos
        newMedia.effectInfos.also {
            if (it != null && it.size > 0) {
                newMedia.effectInfos = it
            }
        }

        newMedia.alpha = oldMedia.alpha
        newMedia.showAngle = oldMedia.showAngle
        newMedia.flipType = oldMedia.flipType
        newMedia.musicNsLevel = oldMedia.musicNsLevel
        newMedia.mixFactor = oldMedia.mixFactor
        newMedia.setMusicFilterType(oldMedia.musicFilterType, oldMedia.pitch)
        newMedia.audioFadeIn = oldMedia.audioFadeIn
        newMedia.audioFadeOut = oldMedia.audioFadeOut
        newMedia.setSpeed(oldMedia.speed, oldMedia.speedHoldPitch)
        newMedia.setSpeed(oldMedia.speedCurvePoints)
        newMedia.maskObject = oldMedia.maskObject
        newMedia.blendParameters = oldMedia.blendParameters
        newMedia.chromaKey = oldMedia.chromaKey
        val animationGroupObjectList = oldMedia.animGroupList
        // Only the first animation group's animation list is carried over; any further groups are
        // dropped.
        if (animationGroupObjectList != null && animationGroupObjectList.size > 0) {
            newMedia.setAnimationList_2(animationGroupObjectList[0].animationObjectList)
        }
        // If the old filters are rejected, the error is logged and copying continues with the
        // remaining properties.
        try {
            newMedia.changeFilterList(oldMedia.filterList)
        } catch (e: InvalidArgumentException) {
            DebugLog.log(e)
        }
        //截断的时长，应该是原始媒体的时长，而不是实际播放时长。
        newMedia.setTimeRange(
            0f,
            oldMedia.durationNoneSpeed.toFloat()
        )
        //设置带速度信息的时间。仅图片有影响。
        if (isImg) {
            newMedia.setIntrinsicDuration(oldMedia.duration)
        }
        val clipF =
            oldMedia.clipRectF
        val clipRectF: RectF
        // Without a usable old crop, a centred crop is derived from the canvas aspect ratio and
        // the shape of the old display rect.
        if (clipF == null || clipF.isEmpty) {
            val canvasHW: Float = CanvasSize.aspectRatio
            val showRect = oldMedia.showRectF
            val mediaHW = if (showRect == null || showRect.isEmpty) {
                canvasHW
            } else {
                // Example: canvas ratio 0.5625 with a square showRect keeps 0.5625; a 2:1 showRect
                // doubles it to 1.125.
                canvasHW * (showRect.width() / showRect.height())
            }

            // A non-positive ratio yields an empty crop.
            if (mediaHW > 0) {
                val viewHW = newMedia.width * 1.0f / newMedia.height
                if (mediaHW > viewHW) {
                    // Trims equal bands from the top and bottom. Example: 1000x1000 media, mediaHW
                    // 2, viewHW 1 gives offset 1000 * 1 / 4 = 250, so the crop is (0, 250, 1000,
                    // 750), width over height 2.
                    val offset =
                        newMedia.width * 1f * (mediaHW - viewHW) / (mediaHW * viewHW * 2)
                    clipRectF = RectF(
                        0f,
                        offset,
                        newMedia.width * 1f,
                        (newMedia.height - offset)
                    )
                } else {
                    // Trims equal bands from the sides. Example: mediaHW 0.5 on 1000x1000 gives
                    // offset 250 and the crop (250, 0, 750, 1000).
                    val offset =
                        (viewHW - mediaHW) * newMedia.height * 1f / 2
                    clipRectF =
                        RectF(
                            offset,
                            0f,
                            newMedia.width - offset,
                            newMedia.height * 1f
                        )
                }
            } else {
                clipRectF = RectF()
            }
        } else {
            // Only the old crop's width-to-height ratio is kept, not its position. The new crop is
            // the largest centred rect of that ratio inside the new media. Example: a 1600x900
            // crop on 1000x1000 media gives h 562.5 and the crop (0, 218.75, 1000, 781.25).
            val hw = clipF.width() / clipF.height()
            if (hw > newMedia.width * 1.0f / newMedia.height) {
                val h = newMedia.width / hw
                val offset: Float =
                    (newMedia.height - h) / 2
                clipRectF =
                    RectF(
                        0f,
                        offset,
                        newMedia.width * 1.0f,
                        offset + h
                    )
            } else {
                val w = newMedia.height * hw
                val offset: Float =
                    (newMedia.width - w) / 2
                clipRectF =
                    RectF(
                        offset,
                        0f,
                        offset + w,
                        newMedia.height * 1.0f
                    )
            }
        }
        newMedia.clipRectF = clipRectF
        // Copy-constructs a RectF so that the two media do not share one mutable display rect.
        newMedia.showRectF = RectF(oldMedia.showRectF)
    }

    /**
     * 按比例生成以源区域中心为中心的新区域
     * @param oldRectF 源区域
     * @param oldHW 源比例
     * @param newHW 目标比例
     * @param viewHW 显示比例
     * @return 映射后的 RectF
     */
    fun mapRectToAspect(
        oldRectF: RectF,
        oldHW: Float,
        newHW: Float,
        viewHW: Float,
    ): RectF {
        // An empty input is returned as the same instance, not a copy.
        if (oldRectF.isEmpty) return oldRectF
        // newHW only decides which side of oldRectF becomes the scale factor.
        val scale: Float = if (newHW > oldHW) {
            oldRectF.height()
        } else {
            oldRectF.width()
        }
        val mapRect = RectF()
        // Indexed assignment calls RectF.set(left, top, right, bottom) with the assigned value as
        // bottom. This builds a unit-sized rect whose side ratio depends on viewHW against oldHW.
        if (viewHW > oldHW) {
            mapRect[0f, 0f, oldHW / viewHW] = 1f
        } else {
            mapRect[0f, 0f, 1f] = viewHW / oldHW
        }
        val matrix = Matrix()
        // The rect is scaled about its own centre, then moved so that its centre lands on
        // oldRectF's centre. Example: old (100,100,300,500), oldHW 1, viewHW 2, newHW 0.5 gives
        // scale 200, unit rect (0,0,0.5,1), and the result (150,200,250,400).
        matrix.postScale(scale, scale, mapRect.centerX(), mapRect.centerY())
        matrix.postTranslate(oldRectF.centerX() - mapRect.centerX(), oldRectF.centerY() - mapRect.centerY())
        matrix.mapRect(mapRect, mapRect)
        return mapRect
    }

    /**
     * 通过 MediaStore 插入图片（API 29+）或返回传统路径，得到字符串路径
     * @param context 上下文
     * @param name 文件名
     * @param mime 文件类型
     * @param useMediaStore 是否使用 MediaStore，仅 API 29+ 时生效
     * @return 插入后的文件路径或 Uri 字符串
     */
    fun insertImageToMediaStore(
        context: Context,
        name: String,
        mime: String,
        useMediaStore: Boolean,
    ): String? {
        // MediaStore is used only when both API 29+ and the flag hold. Otherwise a cache download
        // path for the name is returned and no MediaStore row is created.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && useMediaStore) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, mime)
                put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
                // Entries are placed in a "pe" subfolder of DCIM.
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/pe")
            }
            // Only the row is created here and no bytes are written. A null insert result makes
            // the method return null.
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            // API 29+ 返回 Uri 但此处统一为字符串
            uri?.toString()
        } else {
            CachePathManager.getDownloadPathByName(name)
        }
    }

    /**
     * 获取应用包版本号，失败时返回 FlowSdkInit 内置版本
     * @param context 上下文
     * @return 应用版本号
     */
    fun getAppVersionName(context: Context): String {
        // Any exception, or a null versionName, falls back to FlowSdkInit.version.
        return try {
            val pm = context.packageManager
            val pkgInfo = pm.getPackageInfo(context.packageName, 0)
            pkgInfo.versionName ?: FlowSdkInit.version
        } catch (e: Exception) {
            FlowSdkInit.version
        }
    }

    /**
     * 通过 MediaStore 插入视频（API 29+）或返回传统路径，得到字符串路径
     * @param context 上下文
     * @param name 文件名
     * @param isApi29 是否使用 MediaStore API（API29+ 时有效）
     * @return 插入后的文件路径或 Uri 字符串
     */
    fun insertVideoToMediaStore(
        context: Context,
        name: String,
        isApi29: Boolean,
    ): String? {
        // Same flow as the image insert, but the MIME type is always video/mp4.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isApi29) {
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, name)
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis())
                put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/pe")
            }
            val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            uri?.toString()
        } else {
            CachePathManager.getDownloadPathByName(name)
        }
    }

    /**
     * 判断位图内容是否足够（统计非白色像素占比）
     * @param alphaBmp 待检测的位图
     * @return 非白色像素占比是否超过阈值
     */
    fun hasEnoughContent(alphaBmp: Bitmap): Boolean {
        // Counts every pixel that is not exactly opaque white, so transparent pixels also count.
        var transNum = 0
        val width = alphaBmp.width
        val height = alphaBmp.height
        for (y in 0 until height) {
            for (x in 0 until width) {
                val num = alphaBmp.getPixel(x, y)
                // 0xFFFFFFFF as Int is -1, which is opaque white in ARGB.
                if (num != (0xFFFFFFFF).toInt()) {
                    transNum++
                }
            }
        }
        // The share must be strictly above 10%. Example: 1000 qualifying pixels in a 100x100
        // bitmap is exactly 0.1, so the result is false. A zero-area bitmap divides 0 by 0f,
        // giving NaN, which is also false.
        return (transNum / (width * height * 1f)).toFloat() > 0.1f
    }

    /**
     * 判断文件后缀是否为 HEIC/HEIF 格式
     * @param suffix 文件扩展名（含点号，区分大小写）
     * @return 是否为 HEIC/HEIF 格式
     */
    fun isHeifSuffix(suffix: String): Boolean =
        ".heic" == suffix || ".heif" == suffix

    /**
     * 保存媒体的指定帧为图片文件，失败返回 null
     * @param media 媒体对象
     * @param timeMs 取帧的时间点
     * @return 保存路径或 null
     */
    fun saveMediaFrameToFile(media: MediaObject, timeMs: Int): String? {
        val bitmap = MiscUtils.getBitmapByMedia(media, timeMs)
        // A case-insensitive "png" ending selects PNG; every other path is saved as JPEG.
        val isPng = if (media.mediaPath.lowercase(Locale.ROOT).endsWith("png")) true else false
        // The file name comes from the bitmap's hash code plus the chosen extension.
        val fileName = bitmap.hashCode().toString() + if (isPng) ".png" else ".jpg"
        val fileNew = CachePathManager.getMediaPath(fileName)
        return try {
            // Quality 100 is passed whichever format was chosen.
            BitmapUtils.saveBitmapToFile(bitmap, isPng, 100, fileNew)
            fileNew
        } catch (e: java.lang.Exception) {
            // Any save failure yields null instead of a path.
            null
        } finally {
            // The bitmap is recycled on every path, so it must not be used after this method
            // returns.
            bitmap.recycle()
        }
    }

    /**
     * 将 0~1 范围的 ARGB 浮点分量转换为 Android ARGB 整型
     * @param a 透明度分量
     * @param r 红色分量
     * @param g 绿色分量
     * @param b 蓝色分量
     * @return Android 格式的 ARGB 颜色值
     */
    fun toArgbColor(a: Float, r: Float, g: Float, b: Float): Int {
        // Each component is scaled to 0..255 and rounded by adding 0.5 before truncation. Example:
        // (1, 0.5, 0, 0) packs to 0xFF800000. Components are expected in 0..1, and nothing clamps
        // them.
        return ((a * 0xFF + 0.5f).toInt() shl 24) or
                ((r * 0xFF + 0.5f).toInt() shl 16) or
                ((g * 0xFF + 0.5f).toInt() shl 8) or
                ((b * 0xFF + 0.5f).toInt())
    }
}
