/*
 * Holds one picture-in-picture overlay: a source path wrapped in a MediaObject that is placed on
 * the canvas, plus an optional mask. The constructor centres the overlay at 60% of the canvas
 * along its limiting axis, and onReset redoes that placement while keeping the current on-screen
 * shape. Saving is done in two steps: moveDraft or moveFile first sets movePath, copying the media
 * in moveFile (HEIC/HEIF is turned into JPEG) and then the mask files; after that, toDraftJson or
 * toTemplateJson writes movePath with the crop rectangle scaled to 0..1 by the media size.
 * readTemplateJson reverses this, scaling the crop back to pixels and rebuilding the flip type
 * from the two mirror flags.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.models.FlipType
import com.alvaza.models.MediaObject
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.cache.MediaHelper
import com.dalrivio.veflow.cache.UriHelper
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DraftHelper
import app.media.JsonConverter
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * 画中画数据类
 */
class CollageInfo(path: String) : BaseInfo() {
    /**
     * 播放媒体原始地址路径
     */
    var path: String = path
    /**
     * 媒体对象
     */
    var mediaObject: MediaObject
    /**
     * 遮罩对象
     */
    var maskInfo: MaskInfo? = null
        set(value) {
            // Assigning a mask also hands its mask object to mediaObject, and null is passed on
            // when the mask is cleared, so the overlay and maskInfo stay in step.
            field = value
            //处理画中画遮罩
            mediaObject.setMaskObject(value?.getMaskObject())
        }
    /**
     * 移动路径
     */
    @Transient
    private var movePath: String? = null

    /**
     * showRectF is in canvas fractions (0..1). Example: a 16:9 canvas (1.778) and 1080x1920 media
     * (0.5625) take the first branch, where showHeight = 0.6, showWidth = 0.6*0.5625/1.778 ≈ 0.19,
     * and the rectangle is 0.405..0.595 by 0.2..0.8.
     */
    init {
        mediaObject = MediaObject(this.path)
        this.markCover = this.path
        //画中画在画面中的比例
        val displayRatio = 0.6f
        //画布比例
        val canvasRatio = CanvasSize.aspectRatio
        //画中画比例
        val displayRatioSize = mediaObject.width * 1f / mediaObject.height
        //显示位置
        val showRectF = if (canvasRatio > displayRatioSize) {
            //高度作为显示基准
            val showHeight = displayRatio
            // Dividing by canvasRatio turns the media's aspect into a width fraction, so the
            // overlay keeps the media's pixel shape on a canvas that is not square.
            val showWidth = showHeight * displayRatioSize / canvasRatio
            val rectLeft = (1 - showWidth) / 2
            val rectRight = (1 + showWidth) / 2
            // 0.2 and 0.8 are the 0.6 display fraction centred; they must change together with
            // displayRatio.
            val rectTop = 0.2f
            val rectBottom = 0.8f
            RectF(rectLeft, rectTop, rectRight, rectBottom)
        } else {
            //宽度作为显示基准
            val showWidth = displayRatio
            // Example: 16:9 media on a 9:16 canvas (0.5625) gives showWidth 0.6, showHeight =
            // 0.6/1.778*0.5625 ≈ 0.19, and top/bottom ≈ 0.405/0.595.
            val showHeight = showWidth / displayRatioSize * canvasRatio
            val rectLeft = 0.2f
            val rectRight = 0.8f
            val rectTop = (1 - showHeight) / 2
            val rectBottom = (1 + showHeight) / 2
            RectF(rectLeft, rectTop, rectRight, rectBottom)
        }
        mediaObject.showRectF = showRectF
        mediaObject.showAngle = 0
        mediaObject.isClearImageDefaultAnimation = true
        mediaObject.isBlendEnabled = true
    }

    /**
     * Records the current media path as movePath without copying the media itself. Only the mask
     * is moved, into a "Mask" folder under rootPath, and if the mask fails the whole call returns
     * false.
     */
    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        movePath = mediaObject.mediaPath
        maskInfo?.let {
            //创建文件夹
            DraftHelper.recreateDir(rootPath, "Mask")
            val moveState = it.moveDraft(rootPath, "Mask")
            if (!moveState) {
                return false
            }
        }
        return true
    }

    /**
     * Returns false when there is no media path, the file is missing, the HEIC decode fails, the
     * copy fails or the mask move fails. movePath changes only after the media was written.
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        var moveState = false
        mediaObject.mediaPath?.let {
            //1.获取文件
            val exportFile = if (UriHelper.isUriString(it)) {
                //Uri需要解析真实路径
                val uri = Uri.parse(it)
                // If a URI cannot be resolved, the raw URI string is used as the file path, and
                // then exists() decides whether anything is copied.
                val realPath = UriHelper.resolveLegacyPath(FlowSdkInit.context, uri)
                File(realPath ?: it)
            } else {
                //文件路径
                File(it)
            }
            //2.文件后缀
            val suffix = run {
                val fileName = exportFile.name
                val suffixIndex = fileName.lastIndexOf(".")
                // The suffix keeps its dot and is lower-cased, so "a.HEIC" gives ".heic". A name
                // with no dot gives "", and the draft file then has no extension.
                val realSuffix = if (suffixIndex < 0) "" else fileName.substring(suffixIndex).lowercase()
                realSuffix
            }
            //3.复制文件到草稿，并且修正数据
            if (exportFile.exists()) {
                val localPath: String
                if (suffix == ".heic" || suffix == ".heif") {
                    // HEIC/HEIF is re-encoded as a JPEG at quality 100. The name comes from the
                    // hash of the full file path, so files with the same name in different
                    // folders get different draft paths.
                    localPath = "$subdirectory/${exportFile.absolutePath.hashCode()}.jpg"
                    //转化为jpg图片
                    val bitmap = BitmapFactory.decodeFile(
                        CachePathManager.toPath(exportFile)
                    )
                    // If decoding returns null, moveState stays false and the call fails.
                    if (bitmap != null) {
                        BitmapUtils.saveBitmapToFile(
                            bitmap,
                            100,
                            CachePathManager.joinPath(rootPath, localPath)
                        )
                        // Success here is judged by the output file existing after the save.
                        moveState = File(rootPath, localPath).exists()
                    }
                } else {
                    // Example: a subdirectory of "Collage", a path hash of -12345 and ".mp4" give
                    // "Collage/-12345.mp4". hashCode can be negative, so names may start with a
                    // minus sign.
                    localPath = "$subdirectory/${exportFile.absolutePath.hashCode()}$suffix"
                    //复制文件
                    moveState = DraftHelper.copyFileOrFolder(
                        exportFile,
                        File(rootPath, localPath)
                    )
                }
                if (moveState) {
                    // movePath is relative to rootPath, and that is the value the JSON methods
                    // write.
                    this.movePath = localPath
                }
            }
        }
        if (!moveState) {
            return false
        }
        //4.复制mask下的文件
        maskInfo?.let {
            // Mask files always go to the fixed "Mask" folder, whatever the subdirectory is.
            DraftHelper.recreateDir(rootPath, "Mask")
            val rectMask = it.moveFile(rootPath, "Mask")
            if (!rectMask) {
                return false
            }
        }
        return true
    }

    /**
     * copy
     */
    fun onCopy(): CollageInfo {
        val result = CollageInfo(path)
        result.markName = markName
        result.markCover = markCover
        result.markCoverId = markCoverId
        result.setTimeline(mediaObject.timelineFrom, mediaObject.timelineTo)
        result.mediaObject = mediaObject.copy()
        return result
    }

    /**
     * Recentres the overlay at 60% of the canvas and keeps its current on-screen aspect. rectRatio
     * turns the normalised rectangle back into a pixel ratio: a 0.19x0.6 rectangle on a 1.778
     * canvas gives 0.19/0.6*1.778 ≈ 0.5625, and that ratio then goes through the same branches as
     * the constructor.
     */
    fun onReset() {
        //画布比例
        val canvasRatio = CanvasSize.aspectRatio
        val rectRatio = mediaObject.showRectF.let { it.width() / it.height() } * canvasRatio
        //画中画在画面中的比例
        val displayRatio = 0.6f
        //显示位置
        val showRectF = if (canvasRatio > rectRatio) {
            //高度作为显示基准
            val showHeight = displayRatio
            val showWidth = showHeight * rectRatio / canvasRatio
            val rectLeft = (1 - showWidth) / 2
            val rectRight = (1 + showWidth) / 2
            val rectTop = 0.2f
            val rectBottom = 0.8f
            RectF(rectLeft, rectTop, rectRight, rectBottom)
        } else {
            //宽度作为显示基准
            val showWidth = displayRatio
            val showHeight = showWidth / rectRatio * canvasRatio
            val rectLeft = 0.2f
            val rectRight = 0.8f
            val rectTop = (1 - showHeight) / 2
            val rectBottom = (1 + showHeight) / 2
            RectF(rectLeft, rectTop, rectRight, rectBottom)
        }
        mediaObject.showRectF = showRectF
        mediaObject.showAngle = 0
        // refresh is called here because, unlike in the constructor, the media object may already
        // be in use.
        mediaObject.refresh()
    }

    /**
     * 替换MediaObject
     *
     * @param path
     */
    fun replace(path: String) {
        // The new MediaObject gets no placement computed here. It is passed to
        // MediaHelper.copyMediaProperties together with the current one before it replaces it.
        this.path = path
        this.markCover = path
        val newMedia = MediaObject(path)
        MediaHelper.copyMediaProperties(newMedia, mediaObject)
        mediaObject = newMedia
    }

    /**
     * 遮罩需要重新注册（草稿箱查询）
     *
     */
    fun restore() {
        // Used after a draft is loaded so the mask is registered again.
        maskInfo?.registered()
    }

    /**
     * 设置显示区间
     *
     * @param start
     * @param end
     */
    fun setTimeline(start: Float, end: Float) {
        mediaObject.setTimelineRange(start, end)
    }

    /**
     * Base fields come from toJson, then movePath. If movePath is null, org.json's put removes the
     * key. The crop is divided by the media size: a 540x960 clip of 1080x1920 media is stored as
     * 0..0.5 by 0..0.5.
     */
    override fun toDraftJson(): JSONObject {
        return JSONObject().apply {
            toJson(this)
            put(KEY_PATH, movePath)
            //裁剪比例
            val clipRect = mediaObject.clipRectF
            val normalRect = RectF(
                clipRect.left / mediaObject.width, clipRect.top / mediaObject.height,
                clipRect.right / mediaObject.width, clipRect.bottom / mediaObject.height,
            )
            put(KEY_CROP_RECT_F, JsonConverter.rectToJson(normalRect))
            put(KEY_SHOE_RECT_F, JsonConverter.rectToJson(mediaObject.showRectF))
            put(KEY_ALPHA, mediaObject.alpha)
            val mirror = mediaObject.flipType
            // The flip type is split into two booleans, which readTemplateJson joins again.
            put(
                KEY_MIRROR_HORIZONTAL,
                mirror == FlipType.FLIP_TYPE_HORIZONTAL || mirror == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
            )
            put(
                KEY_MIRROR_VERTICAL,
                mirror == FlipType.FLIP_TYPE_VERTICAL || mirror == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
            )
            maskInfo?.let { put(KEY_MASK, it.toDraftJson()) }
        }
    }

    /**
     * Returns null until moveDraft or moveFile has set movePath, and also returns null on a
     * JSONException. Unlike the draft form it writes no base fields, and the mask uses its
     * template form.
     */
    override fun toTemplateJson(): JSONObject? {
        return if (movePath != null) {
            try {
                JSONObject().apply {
                    put(KEY_PATH, movePath)
                    //裁剪比例
                    val clipRect = mediaObject.clipRectF
                    val normalRect = RectF(
                        clipRect.left / mediaObject.width, clipRect.top / mediaObject.height,
                        clipRect.right / mediaObject.width, clipRect.bottom / mediaObject.height,
                    )
                    put(KEY_CROP_RECT_F, JsonConverter.rectToJson(normalRect))
                    put(KEY_SHOE_RECT_F, JsonConverter.rectToJson(mediaObject.showRectF))
                    put(KEY_ALPHA, mediaObject.alpha)
                    val mirror = mediaObject.flipType
                    put(
                        KEY_MIRROR_HORIZONTAL,
                        mirror == FlipType.FLIP_TYPE_HORIZONTAL || mirror == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                    )
                    put(
                        KEY_MIRROR_VERTICAL,
                        mirror == FlipType.FLIP_TYPE_VERTICAL || mirror == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                    )
                    maskInfo?.let { put(KEY_MASK, it.toTemplateJson()) }
                }
            } catch (e: JSONException) {
                null
            }
        } else {
            null
        }
    }

    companion object {
        private const val KEY_PATH = "path"
        private const val KEY_CROP_RECT_F = "cropRectF"
        private const val KEY_SHOE_RECT_F = "showRectF"
        private const val KEY_ALPHA = "alpha"
        private const val KEY_MIRROR_HORIZONTAL = "isHorizontalMirror"
        private const val KEY_MIRROR_VERTICAL = "isVerticalMirror"
        private const val KEY_MASK = "mask"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): CollageInfo? {
            var path = json.optString(KEY_PATH)
            // When isDraft(json) is false, the stored path is taken as relative to root.
            if (!isDraft(json)) {
                path = CachePathManager.joinPath(root, path)
            }
            return if (path != null) {
                val data = CollageInfo(path)
                val media = data.mediaObject
                //裁剪比例
                val normalRect = JsonConverter.jsonToRect(json.optJSONObject(KEY_CROP_RECT_F))
                val clipRect = RectF(
                    normalRect.left * media.width, normalRect.top * media.height,
                    normalRect.right * media.width, normalRect.bottom * media.height,
                )
                media.clipRectF = clipRect
                // The stored show rectangle replaces the placement the constructor computed.
                media.showRectF = JsonConverter.jsonToRect(json.optJSONObject(KEY_SHOE_RECT_F))
                media.isClearImageDefaultAnimation = true
                // If the alpha key is missing, optDouble gives NaN.
                media.alpha = json.optDouble(KEY_ALPHA).toFloat()
                val isHMirror = json.optBoolean(KEY_MIRROR_HORIZONTAL)
                val isVMirror = json.optBoolean(KEY_MIRROR_VERTICAL)
                // When neither flag is set, flipType keeps the MediaObject's default.
                when {
                    isHMirror && isVMirror -> {
                        media.flipType = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                    }

                    isHMirror -> {
                        media.flipType = FlipType.FLIP_TYPE_HORIZONTAL
                    }

                    isVMirror -> {
                        media.flipType = FlipType.FLIP_TYPE_VERTICAL
                    }
                }
                //读取遮罩数据
                json.optJSONObject(KEY_MASK)?.let {
                    MaskInfo.readTemplateJson(root, it)?.let {
                        // The assignment goes through the maskInfo setter, so the mask is attached
                        // to the media. If reading the mask fails, maskInfo stays null.
                        data.maskInfo = it
                    }
                }
                // The base fields are read last, after the media state is rebuilt.
                data.readJson(json)
                data
            } else {
                null
            }
        }
    }


}
