/*
 * Wraps a scene holding one media object, together with optional entry, exit or group animations
 * and a sky background, and saves them as draft or template JSON. Animations live in animList,
 * where setAnim keeps a group animation and in/out animations apart. refreshAnim then pushes the
 * stored entries into the media object through setAnimation_2. Saving is a two-step order:
 * moveFile or moveDraft must set movePath first, because toDraftJson and toTemplateJson return
 * null while it is unset. readTemplateJson rebuilds an instance from a scene made from the stored
 * path, scales the normalised crop back to pixels, and then replays the animations and the sky.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import app.media.JsonConverter
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.MediaObject
import com.alvaza.models.Scene
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.cache.MediaHelper
import com.dalrivio.veflow.cache.UriHelper
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DraftHelper
import java.io.File
import java.util.Locale
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 媒体数据信息<br></br>
 */
class MediaInfo : BaseInfo() {
    /**
     * Keyed by animation kind in insertion order; a cleared kind stays as a key mapped to null, so
     * every loop over the values skips nulls.
     */
    private val animList = LinkedHashMap<AnimType, AnimInfo?>()
    @Transient
    private var movePath: String? = null
    var skyInfo: SkyInfo? = null
        @JvmName("getSkyInfoValue") get
        /**
         * Besides storing the value, swaps the scene background to the sky's media, or clears it
         * when the sky is null.
         */
        @JvmName("setSkyInfoValue") set(value) {
            field = value
            scene?.background = value?.media
        }
    var scene: Scene? = null

    /**
     * 采用vecore提供的scene用以获取图片/视频
     */
    fun getMediaObject(): MediaObject? {
        // Each member that touches the media goes through this method, so the scene's media is
        // expected at index 0.
        return scene?.allMedia?.get(0)
    }

    val mediaObject: MediaObject?
        @JvmName("getMediaObjectValue") get() = getMediaObject()

    fun setShowRectF(show: RectF){
        getMediaObject()?.setShowRectF(show)
    }

    /**
     * 切换天空
     */
    fun setSkyInfo(info: SkyInfo?) {
        skyInfo = info
        scene?.background = info?.media
    }

    fun getSkyInfo(): SkyInfo? {
        return skyInfo
    }

    fun getAnim(type: AnimType): AnimInfo? {
        return animList[type]
    }

    /**
     * Counts only non-null entries; for example, after setAnim(TYPE_GROUP, g) the map holds
     * IN=null, OUT=null and GROUP=g, which gives 1.
     */
    fun getAnimSize(): Int {
        var size = 0
        for (info in animList.values) {
            if (info != null) {
                size++
            }
        }
        return size
    }

    /**
     * inOut: 1 为入场动画, 2 为出场动画
     */
    private fun refreshAnimInfo(inOut: Int, info: AnimInfo?) {
        val obj = getMediaObject()
        if (obj != null) {
            if ((info == null) || (obj.setAnimation_2(
                    inOut, info.animId, info.animDuration
                ) == null)
            ) {
                obj.setAnimation_2(inOut, 0, 0F)
            }
        }
    }

    fun setAnim(type: AnimType, animInfo: AnimInfo?) {
        getMediaObject()?.isBlendEnabled = true
        // Group and in/out are mutually exclusive: setting a group nulls both IN and OUT, and
        // setting IN or OUT nulls GROUP.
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
     * With a group set, slot 2 is cleared and the group is stretched to the scene duration (0
     * without a scene) and applied on slot 1; otherwise OUT goes to slot 2 and IN to slot 1, and
     * null entries reset their slot.
     */
    fun refreshAnim() {
        val info = animList[AnimType.TYPE_GROUP]
        if (info != null) {
            refreshAnimInfo(2, null)
            info.animDuration = scene?.duration ?: 0F
            refreshAnimInfo(1, info)
        } else {
            refreshAnimInfo(2, animList[AnimType.TYPE_OUT])
            refreshAnimInfo(1, animList[AnimType.TYPE_IN])
        }
        refresh()
    }

    /**
     * 注册
     */
    fun registered() {
        for (animInfo in animList.values) {
            if (animInfo != null) {
                animInfo.registered()
            }
        }
        scene?.background = skyInfo?.media
        refreshAnim()
    }

    /**
     * 清除动画
     */
    fun clearAnim() {
        refreshAnimInfo(2, null)
        refreshAnimInfo(1, null)
        refresh()
    }

    fun refresh() {
        getMediaObject()?.refresh()
    }

    /**
     * Content-URI strings are resolved to a legacy file path when UriHelper finds one. The copy is
     * named after the hash of the file name plus its lowercased suffix; a name with no dot yields
     * the whole name as the suffix. HEIF sources are decoded and re-encoded as JPEG at quality
     * 100, so "a.HEIC" becomes "sub/<hash>.jpg".
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        val obj = getMediaObject()
        if (obj?.mediaPath == null) return false
        val movePath = obj.mediaPath
        var file = File(movePath)
        if (UriHelper.isUriString(movePath)) {
            val uri = Uri.parse(movePath)
            val legacy = UriHelper.resolveLegacyPath(FlowSdkInit.context, uri)
            file = if (legacy != null) File(legacy) else File(movePath)
        }
        val fileName = file.name
        val startIndex = fileName.lastIndexOf(".")
        val suffix = fileName.substring(max(startIndex, 0)).lowercase(Locale.ROOT)
        var successful = false
        // A missing source leaves successful false, so the method returns false and movePath stays
        // as it was.
        if (file.exists()) {
            val name: String
            val fileNameHashCode = fileName.hashCode()
            if (MediaHelper.isHeifSuffix(suffix)) {
                name = "$subdirectory/$fileNameHashCode.jpg"
                val bitmap = BitmapFactory.decodeFile(CachePathManager.toPath(file))
                val outPath = CachePathManager.joinPath(rootPath, name)
                if (bitmap != null) {
                    BitmapUtils.saveBitmapToFile(
                        bitmap,
                        100,
                        outPath
                    )
                    // Success is judged by whether the output file exists; a null decode also
                    // counts as failure.
                    successful = File(outPath).exists()
                }
            } else {
                name = "$subdirectory/$fileNameHashCode$suffix"
                successful = DraftHelper.copyFileOrFolder(file, File(rootPath, name))
            }
            if (successful) this.movePath = name
        }
        if (!successful) return false

        // The Anim folder is recreated before the animations are copied. Any failing copy returns
        // false even though the media itself was already copied and movePath set.
        if (animList.isNotEmpty()) {
            DraftHelper.recreateDir(rootPath, "Anim")
            for (info in animList.values) {
                if (info != null && !info.moveFile(rootPath, "Anim")) {
                    return false
                }
            }
        }
        // The sky's result is ignored, so a failed sky copy still ends in true.
        skyInfo?.moveFile(rootPath, subdirectory)
        return true
    }

    /**
     * Copies no media: movePath takes the media's current path, animations are still moved, and
     * the result is the sky's result, or true when there is no sky.
     */
    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        movePath = getMediaObject()?.mediaPath
        if (animList.isNotEmpty()) {
            DraftHelper.recreateDir(rootPath, "Anim")
            for (info in animList.values) {
                if (info != null && !info.moveDraft(rootPath, "Anim")) {
                    return false
                }
            }
        }
        return skyInfo?.moveDraft(rootPath, subdirectory) ?: true
    }

    @Throws(JSONException::class)
    override fun toDraftJson(): JSONObject? {
        // Null until moveFile or moveDraft has set movePath.
        if (movePath == null) return null
        val obj = getMediaObject() ?: return null
        val json = JSONObject()
        toJson(json)
        json.put(KEY_PATH, movePath)
        val showRectF = obj.showRectF

        // The crop is stored normalised to the media size; for example, a left edge of 200 on
        // width 800 gives 0.25, and readTemplateJson multiplies it back.
        json.put(
            KEY_CROP_RECT_F, JsonConverter.rectToJson(
                RectF(
                    obj.clipRectF.left / obj.width,
                    obj.clipRectF.top / obj.height,
                    obj.clipRectF.right / obj.width,
                    obj.clipRectF.bottom / obj.height,
                )
            )
        )

        json.put(KEY_SHOE_RECT_F, JsonConverter.rectToJson(showRectF))
        if (animList.isNotEmpty()) {
            val array = JSONArray()
            for (info in animList.values) {
                if (info != null) {
                    val animJson = info.toDraftJson()
                    if (animJson != null) {
                        array.put(animJson)
                    }
                }
            }
            json.put(KEY_ANIM, array)
        }
        // A sky entry is written only when the sky produces non-null JSON.
        skyInfo?.toDraftJson()?.apply { json.put(KEY_SKY, this) }
        return json
    }

    /**
     * Same layout as the draft JSON but without the base fields from toJson and with template-form
     * animations and sky; a JSONException yields null instead of being thrown.
     */
    override fun toTemplateJson(): JSONObject? {
        if (movePath == null) return null
        val obj = getMediaObject() ?: return null
        val json = JSONObject()
        try {
            json.put(KEY_PATH, movePath)

            val showRectF = obj.showRectF

            json.put(
                KEY_CROP_RECT_F, JsonConverter.rectToJson(
                    RectF(
                        obj.clipRectF.left / obj.width,
                        obj.clipRectF.top / obj.height,
                        obj.clipRectF.right / obj.width,
                        obj.clipRectF.bottom / obj.height,
                    )
                )
            )

            json.put(KEY_SHOE_RECT_F, JsonConverter.rectToJson(showRectF))
            if (animList.isNotEmpty()) {
                val array = JSONArray()
                for (info in animList.values) {
                    if (info != null) {
                        val animJson = info.toTemplateJson()
                        if (animJson != null) {
                            array.put(animJson)
                        }
                    }
                }
                json.put(KEY_ANIM, array)
            }
            skyInfo?.toTemplateJson()?.apply { json.put(KEY_SKY, this) }
            return json
        } catch (ignored: JSONException) {
        }
        return null
    }

    /**
     * Copies the mark fields, a copy of the scene, and copied animations and sky; movePath is not
     * carried over, so the copy must be moved again before it can be serialized.
     */
    fun onCopy(): MediaInfo {
        val info = MediaInfo()
        info.markName = markName
        info.markCover = markCover
        info.markCoverId = markCoverId

        info.scene = scene?.copy()

        for ((key, value) in animList) {
            // Replaying the set entries in insertion order through setAnim keeps the group versus
            // in/out exclusion.
            if (value != null) info.setAnim(key, value.onCopy())
        }
        // Goes through setSkyInfo so that the copied scene's background is updated too.
        info.setSkyInfo(skyInfo?.onCopy())
        return info
    }

    companion object {
        /**
         * 路径
         */
        private val KEY_PATH = "path"

        /**
         * 裁剪比例
         */
        private val KEY_CROP_RECT_F = "cropRectF"

        /**
         * 显示位置
         */
        private val KEY_SHOE_RECT_F = "showRectF"

        /**
         * 动画
         */
        private val KEY_ANIM = "animates"

        /**
         * 天空
         */
        private val KEY_SKY = "sky"

        @JvmStatic
        @Throws(InvalidArgumentException::class)
        fun readTemplateJson(root: String, json: JSONObject): MediaInfo {
            val filePath = json.optString(KEY_PATH)
            // When isDraft(json) is true the stored path is used as is; template paths are joined
            // onto root.
            val path = if (isDraft(json)) {
                filePath
            } else {
                CachePathManager.joinPath(root, filePath)
            }
            val info = MediaInfo()
            val scene = VirtualVideo.createScene()
            scene.addMedia(path)
            info.scene = scene

            // Converts the normalised crop back to pixels of this media and turns off the image's
            // default animation.
            info.getMediaObject()?.apply {
                val rectF = JsonConverter.jsonToRect(json.optJSONObject(KEY_CROP_RECT_F))
                clipRectF =
                    RectF(
                        rectF.left * this.width,
                        rectF.top * this.height,
                        rectF.right * this.width,
                        rectF.bottom * this.height,
                    )

                showRectF = JsonConverter.jsonToRect(json.optJSONObject(KEY_SHOE_RECT_F))

                isClearImageDefaultAnimation = true
            }

            // Null entries from AnimInfo.readTemplateJson are skipped; because setAnim enforces
            // the exclusion, a later group entry clears earlier in/out ones.
            json.optJSONArray(KEY_ANIM)?.apply {
                for (i in 0 until this.length()) {
                    val item = this.optJSONObject(i)
                    val animInfo = AnimInfo.readTemplateJson(root, item)
                    animInfo?.apply {
                        info.setAnim(this.animType, this)
                    }
                }
            }

            json.optJSONObject(KEY_SKY)?.apply {
                info.setSkyInfo(SkyInfo.readTemplateJson(root, this))
            }
            // Base fields are read last, after the scene, animations and sky are built.
            info.readJson(json)
            return info
        }
    }
}
