/*
 * StickerInfo keeps one sticker placed on the canvas and builds the objects that draw it from a
 * StyleInfo. A style with frames becomes one CaptionLiteObject that plays the frame pictures in
 * turn; a style without frames but with a video becomes a MediaObject instead. The angle, flip,
 * showRectF, timeline range and animList are shared state: the setters and the getters push them
 * into whichever object exists. setStyle rebuilds those objects and then applies the timeline and
 * animations again. moveDraft or moveFile must run first to set movePath, which both JSON writers
 * save, and readTemplateJson reads a template entry back into a new instance.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import com.alvaza.models.BlendEffectObject
import com.alvaza.models.BlendParameters
import com.alvaza.models.FlipType
import com.alvaza.models.MediaObject
import com.alvaza.models.caption.CaptionLiteObject
import com.alvaza.utils.MiscUtils
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.apply.TextStyleCache
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.info.StyleInfo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DraftHelper
import app.media.JsonConverter
import app.media.fileExists
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class StickerInfo(styleInfo: StyleInfo) : BaseInfo() {
    private var mediaObject: MediaObject? = null
    var styleInfo = styleInfo
    /**
     * If networkData or its file is null, the path is looked up with an empty name.
     */
    var localPath: String? = CachePathManager.getStickerPath(styleInfo.networkData?.file ?: "")
    var angle = 0f
        set(value) {
            field = value
            // The engine gets the angle negated and truncated, so 30.7f becomes showAngle -30.
            mediaObject?.showAngle = (-value).toInt()
        }
    private var timeLineStart = 0f
    private var timeLineEnd = 0f
    private val captionLiteList: MutableList<CaptionLiteObject> = ArrayList()
    /**
     * The insertion order fixes the order of the saved animations array. Cleared slots stay in the
     * map as null values, so a non-empty map can still hold no animation.
     */
    private val animList: MutableMap<AnimType, AnimInfo?> = LinkedHashMap()
    /**
     * The rect is stored as fractions of the canvas: 0.5 is the centre, and setStyle multiplies
     * the rect by CanvasSize.width and height to get pixels.
     */
    val showRectF = RectF()
    var flipType = FlipType.FLIP_TYPE_NONE
        set(value) {
            field = value
            mediaObject?.flipType = value
        }

    /**
     * movePath is the folder path written to JSON. It is null until moveDraft or moveFile sets it.
     */
    @Transient
    private var movePath: String? = null

    init {
        // The rect is copied before the objects are built, because the video branch only fills in
        // a default rect when this one is empty.
        showRectF.set(this.styleInfo.showRectF)
        createLiteObjectList()
    }

    /**
     * Both render paths are reset first, so calling this again replaces the old objects. Frame 0
     * is the base picture, and each later frame is added at its time converted with
     * MiscUtils.ms2s.
     */
    private fun createLiteObjectList() {
        captionLiteList.clear()
        mediaObject = null
        val frameArray = styleInfo.frameArray
        if (frameArray.size > 0) {
            val liteObject = CaptionLiteObject(FlowSdkInit.context, frameArray[0].pic)
            // Any non-empty blend mode turns on Screen blending, whatever its value.
            if (!styleInfo.blendMode.isNullOrEmpty()) {
                liteObject.setBlendParameters(BlendParameters.Screen())
            }
            val size = frameArray.size
            for (i in 1 until size) {
                val frame = frameArray[i]
                liteObject.addMediaFilePath(MiscUtils.ms2s(frame.time), frame.pic)
            }
            liteObject.flipType = flipType
            liteObject.angle = -angle.toInt()
            liteObject.showRectF = RectF(showRectF)
            liteObject.setTimelineRange(timeLineStart, timeLineEnd)
            captionLiteList.add(liteObject)
            markCover = liteObject.path
        } else {
            styleInfo.styleVideoInfo?.let { videoInfo ->
                videoInfo.getThumbPath()?.let {
                    markCover = it
                }
                mediaObject = videoInfo.getBlendMediaObject()
                mediaObject?.flipType = flipType
                // A default rect fits the media inside 0.6 of the canvas and keeps its aspect.
                // With asp 2 and aspectRatio 0.5625, h = 0.6*0.5625/2 = 0.16875 and w = 0.6, so
                // the rect is 0.2..0.8 wide and 0.415625..0.584375 tall.
                if (showRectF.isEmpty) {
                    mediaObject?.let {
                        var w = 0.6f
                        var h = 0.6f
                        val asp = getAsp(it)
                        val aspectRatio = CanvasSize.aspectRatio
                        if (asp > aspectRatio) {
                            h = w * aspectRatio / asp
                        } else {
                            w = h / aspectRatio * asp
                        }
                        it.setClipRect(Rect(0, 0, it.width, it.height))
                        showRectF.set(0.5f - w / 2, 0.5f - h / 2, 0.5f + w / 2, 0.5f + h / 2)
                    }
                } else {
                    mediaObject?.let { it.setClipRect(Rect(0, 0, it.width, it.height)) }
                }
            }
        }
    }

    /**
     * Aspect ratio of the media as shown, taking mask blending into account.
     */
    private fun getAsp(it: MediaObject): Float {
        return it.blendParameters?.let { blend ->
            if (blend is BlendParameters.Mask) {
                if (blend.maskClipType == BlendEffectObject.EffectMaskClipType.MASK_CLIP_LR) {
                    it.width * 0.5f / it.height
                } else {
                    it.width * 2.0f / it.height
                }
            } else {
                it.width * 1.0f / it.height
            }
        } ?: (it.width * 1.0f / it.height)
    }

    /**
     * Mode 2 is the out animation and mode 1 the in or group animation. If animInfo is null, or
     * the engine returns null for it, that mode is set to id 0 with zero durations, which clears
     * it on both render paths.
     */
    private fun refreshAnimInfo(mode: Int, animInfo: AnimInfo?) {
        mediaObject?.let {
            if (animInfo == null || it.setAnimation_2(mode, animInfo.animId, animInfo.animDuration) == null) {
                it.setAnimation_2(mode, 0, 0f)
            }
        }
        if (captionLiteList.size > 0) {
            for (caption in captionLiteList) {
                if (animInfo == null || caption.setAnimation(mode, animInfo.animId, animInfo.animDuration, animInfo.cycleDuration) == null) {
                    caption.setAnimation(mode, 0, 0f, 0f)
                }
            }
        }
    }

    fun getAnim(type: AnimType): AnimInfo? {
        return animList[type]
    }

    /**
     * This counts only non-null entries, because setAnim leaves cleared slots in the map as null.
     */
    fun getAnimSize(): Int {
        var p = 0
        for (info in animList.values) {
            if (info != null) {
                p++
            }
        }
        return p
    }

    /**
     * The current transform and timeline are copied into each caption before the live list is
     * returned. The captions are not updated anywhere else when these fields change.
     */
    fun getCaptionList(): List<CaptionLiteObject> {
        for (liteObject in captionLiteList) {
            liteObject.flipType = flipType
            liteObject.angle = -angle.toInt()
            liteObject.showRectF = RectF(showRectF)
            liteObject.setTimelineRange(timeLineStart, timeLineEnd)
        }
        return captionLiteList
    }

    /**
     * This returns null when the style used frames; then only the caption list draws the sticker.
     */
    fun getMediaObject(): MediaObject? {
        mediaObject?.showRectF = showRectF
        mediaObject?.showAngle = (-angle).toInt()
        return mediaObject
    }

    /**
     * localPath is kept as the folder path and nothing is copied. Animation folders go into a
     * recreated "Anim" directory, and the method stops with false at the first animation that
     * fails.
     */
    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        movePath = localPath
        if (animList.isNotEmpty()) {
            DraftHelper.recreateDir(rootPath, "Anim")
            for (keys in animList.values) {
                if (keys != null) {
                    if (!keys.moveDraft(rootPath, "Anim")) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * The folder is copied to subdirectory/<hash of style name>, and the config directory found
     * from the path is preferred over the path itself. The result is false when the path is
     * missing or the copy fails. movePath is set before the animations move, so an animation
     * failure returns false with movePath already changed.
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        val path = localPath
        if (path != null && fileExists(path)) {
            val newPath = "$subdirectory/${styleInfo.name.hashCode()}"
            if (DraftHelper.copyFileOrFolder(DraftHelper.findConfigDir(path)?.let { File(it) }
                    ?: File(path), File(rootPath, newPath))) {
                movePath = newPath
                if (animList.isNotEmpty()) {
                    DraftHelper.recreateDir(rootPath, "Anim")
                    for (keys in animList.values) {
                        if (keys != null) {
                            if (!keys.moveFile(rootPath, "Anim")) {
                                return false
                            }
                        }
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * The constructor rebuilds the render objects from the copied style. getCaptionList then
     * pushes the copied transform into the new captions, and refreshAnim applies the copied
     * animations to the new objects.
     */
    fun onCopy(): StickerInfo {
        val copyInfo = StickerInfo(styleInfo.onCopy())
        copyInfo.markName = markName
        copyInfo.markCover = markCover
        copyInfo.markCoverId = markCoverId
        copyInfo.localPath = localPath
        copyInfo.showRectF.set(showRectF)
        copyInfo.angle = angle
        copyInfo.flipType = flipType
        copyInfo.setTimeline(timeLineStart, timeLineEnd)
        copyInfo.getCaptionList()
        copyInfo.mediaObject = mediaObject?.copy()
        for ((key, value) in animList) {
            copyInfo.animList[key] = value?.onCopy()
        }
        copyInfo.refreshAnim()
        return copyInfo
    }

    /**
     * The rect is scaled about its centre so its longer side becomes 0.25, then moved to the
     * canvas centre. For example, a rect 0.6 wide and 0.3 tall scales by 0.4167 to 0.25 by 0.125.
     */
    fun onReset() {
        angle = 0f
        flipType = FlipType.FLIP_TYPE_NONE
        val size = if (showRectF.width() > showRectF.height()) {
            showRectF.width()
        } else {
            showRectF.height()
        }
        val scale = 0.25f / size
        val matrix = Matrix()
        matrix.postScale(scale, scale, showRectF.centerX(), showRectF.centerY())
        matrix.mapRect(showRectF, showRectF)
        showRectF.offset(0.5f - showRectF.centerX(), 0.5f - showRectF.centerY())
    }

    /**
     * A group animation lasts the whole timeline, so its duration is set again here on every
     * refresh.
     */
    fun refreshAnim() {
        // mode 2 carries the out animation, mode 1 the in (or group) animation
        val groupAnim = animList[AnimType.TYPE_GROUP]
        if (groupAnim != null) {
            refreshAnimInfo(2, null)
            groupAnim.animDuration = timeLineEnd - timeLineStart
            refreshAnimInfo(1, groupAnim)
        } else {
            refreshAnimInfo(2, animList[AnimType.TYPE_OUT])
            refreshAnimInfo(1, animList[AnimType.TYPE_IN])
        }
    }

    fun registered() {
        for (animInfo in animList.values) {
            animInfo?.registered()
        }
        refreshAnim()
    }

    /**
     * Group animations exclude in and out animations, so setting one kind clears the other kind
     * first.
     */
    fun setAnim(type: AnimType, animInfo: AnimInfo?) {
        if (type == AnimType.TYPE_GROUP) {
            animList[AnimType.TYPE_IN] = null
            animList[AnimType.TYPE_OUT] = null
        } else {
            animList[AnimType.TYPE_GROUP] = null
        }
        animList[type] = animInfo
        refreshAnim()
    }

    /**
     * The rect keeps its pixel centre and its longer side while taking the new aspect. On a
     * 1000x500 canvas, a rect of 0.4..0.6 on both axes is 200x100 pixels; with asp 0.5 it becomes
     * 100x200 pixels, which is 0.45..0.55 by 0.3..0.7. When asp is 0 the rect is left unchanged.
     */
    fun setStyle(info: StyleInfo) {
        styleInfo = info
        localPath = info.localPath
        markName = info.name
        createLiteObjectList()
        val asp = mediaObject?.let { getAsp(it) } ?: if (info.width > 0 && info.height > 0) {
            info.width / info.height
        } else {
            0f
        }
        if (asp > 0) {
            val r = RectF(showRectF.left * CanvasSize.width,
                    showRectF.top * CanvasSize.height,
                    showRectF.right * CanvasSize.width,
                    showRectF.bottom * CanvasSize.height)
            val s = r.width().coerceAtLeast(r.height())
            val point = PointF(r.centerX(), r.centerY())
            val w: Float
            val h: Float
            if (asp > 1) {
                w = s
                h = s / asp
            } else {
                h = s
                w = s * asp
            }
            showRectF.set((point.x - w / 2) / CanvasSize.width,
                    (point.y - h / 2) / CanvasSize.height,
                    (point.x + w / 2) / CanvasSize.width,
                    (point.y + h / 2) / CanvasSize.height)
        }
        // createLiteObjectList replaced mediaObject, so the timeline and animations have to be
        // applied to the new object.
        setTimeline(timeLineStart, timeLineEnd)
        refreshAnim()
    }

    /**
     * Only mediaObject gets the range here; the captions receive it in getCaptionList.
     */
    fun setTimeline(start: Float, end: Float) {
        timeLineStart = start
        timeLineEnd = end
        mediaObject?.setTimelineRange(timeLineStart, timeLineEnd)
    }

    override fun toDraftJson(): JSONObject {
        return JSONObject().apply {
            toJson(this)
            put(KEY_SORT_DATA, styleInfo.sort?.toJson())
            put(KEY_NETWORK_DATA, styleInfo.networkData?.toJson())
            put(KEY_FOLDER_PATH, movePath)
            put(KEY_CATEGORY_ID, styleInfo.sort?.id)
            put(KEY_RESOURCE_ID, styleInfo.networkData?.id)
            // FLIP_TYPE_VERTICAL_HORIZONTAL sets both flags, and readTemplateJson maps the two
            // flags back the same way.
            put(KEY_MIRROR_HORIZONTAL, (flipType == FlipType.FLIP_TYPE_HORIZONTAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL))
            put(KEY_MIRROR_VERTICAL, (flipType == FlipType.FLIP_TYPE_VERTICAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL))
            // Null slots are skipped, so this array can be empty while the key is still written.
            if (animList.isNotEmpty()) {
                put(KEY_ANIM, JSONArray().apply {
                    for (value in animList.values) {
                        if (value != null) {
                            put(value.toDraftJson())
                        }
                    }
                })
            }
            put(KEY_ANGLE, angle)
            put("showRectF", JsonConverter.rectToJson(showRectF))
        }
    }

    /**
     * This returns null until moveDraft or moveFile has set movePath. Unlike the draft JSON, it
     * leaves out the sort and network objects and drops any animation whose template JSON is null.
     */
    override fun toTemplateJson(): JSONObject? {
        val folderPath = movePath ?: return null
        return JSONObject().apply {
            put(KEY_FOLDER_PATH, folderPath)
            put(KEY_CATEGORY_ID, styleInfo.sort?.id)
            put(KEY_RESOURCE_ID, styleInfo.networkData?.id)
            put(KEY_MIRROR_HORIZONTAL, (flipType == FlipType.FLIP_TYPE_HORIZONTAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL))
            put(KEY_MIRROR_VERTICAL, (flipType == FlipType.FLIP_TYPE_VERTICAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL))
            if (animList.isNotEmpty()) {
                put(KEY_ANIM, JSONArray().apply {
                    for (value in animList.values) {
                        if (value != null) {
                            value.toTemplateJson()?.let { put(it) }
                        }
                    }
                })
            }
            put(KEY_ANGLE, angle)
            put("showRectF", JsonConverter.rectToJson(showRectF))
        }
    }

    companion object {
        private const val KEY_ANGLE = "angle"
        private const val KEY_ANIM = "animations"
        private const val KEY_CATEGORY_ID = "networkCategoryId"
        private const val KEY_FOLDER_PATH = "folderPath"
        private const val KEY_MIRROR_HORIZONTAL = "flipX"
        private const val KEY_MIRROR_VERTICAL = "flipY"
        private const val KEY_NETWORK_DATA = "networkData"
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_SORT_DATA = "sortData"

        /**
         * If both the sort and network objects parse, the stored folder path is used as it is.
         * Otherwise the path is joined to root, and a StyleInfo is built from the saved ids alone.
         * The result is null when the folder does not exist.
         */
        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): StickerInfo? {
            val sort = Sort.readJson(json.optJSONObject(KEY_SORT_DATA))
            val data = NetworkData.readJson(json.optJSONObject(KEY_NETWORK_DATA))
            val folderPath: String?
            val styleInfo = if (sort != null && data != null) {
                folderPath = json.optString(KEY_FOLDER_PATH)
                StyleInfo(sort, data)
            } else {
                folderPath = CachePathManager.joinPath(root, json.optString(KEY_FOLDER_PATH))
                StyleInfo(
                        Sort(json.optString(KEY_CATEGORY_ID)),
                        NetworkData("", json.optString(KEY_RESOURCE_ID))
                )
            }
            if (folderPath == null || !fileExists(folderPath)) {
                return null
            }
            // The style is parsed before the constructor runs, because the constructor builds the
            // render objects from it.
            TextStyleCache.parseStyle(folderPath, styleInfo)
            val info = StickerInfo(styleInfo)
            info.localPath = folderPath
            val flipX = json.optBoolean(KEY_MIRROR_HORIZONTAL)
            val flipY = json.optBoolean(KEY_MIRROR_VERTICAL)
            // If neither flag is set, flipType stays FLIP_TYPE_NONE.
            when {
                flipX && flipY -> {
                    info.flipType = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                }

                flipX -> {
                    info.flipType = FlipType.FLIP_TYPE_HORIZONTAL
                }

                flipY -> {
                    info.flipType = FlipType.FLIP_TYPE_VERTICAL
                }
            }
            json.optJSONArray(KEY_ANIM)?.let { jsonArray ->
                val length = jsonArray.length()
                for (i in 0 until length) {
                    // A later entry with the same animType overwrites an earlier one. The
                    // animations reach the render objects only once refreshAnim or registered
                    // runs.
                    AnimInfo.readTemplateJson(root, jsonArray.optJSONObject(i))?.let {
                        info.animList[it.animType] = it
                    }
                }
            }
            // optDouble returns NaN when the key is missing. The setter also pushes the value into
            // mediaObject.
            info.angle = json.optDouble(KEY_ANGLE).toFloat()
            info.showRectF.set(JsonConverter.jsonToRect(json.optJSONObject("showRectF")))
            return info
        }
    }

}
