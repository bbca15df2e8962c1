/*
 * Describes a video asset taken from the first entry of a config.json videos list and turns it
 * into a MediaObject for compositing. parsingConfig sets localPath and overrides the file names
 * and blend settings. getThumbPath and getVideoPath join those names onto localPath.
 * getBlendMediaObject then chooses chroma keying or a blend mode from blendMode. onCopy gives a
 * separate instance when StyleInfo copies itself.
 */
package com.dalrivio.veflow.bean.info

import android.graphics.Color

import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.base.net.JSONObjectEx
import com.alvaza.models.BlendParameters
import com.alvaza.models.MediaObject
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.veflow.cache.CachePathManager

import org.json.JSONException

class StyleVideoInfo {
    var id = "sticker"
    /**
     * These default file names hold until parsingConfig replaces them.
     */
    private var assetType = "video"
    private var thumbnailPath = "thumbnail.jpg"
    private var videoPath = "video_asset.mp4"
    private var isFree = false
    private var isWarnerBros = false
    private var blendMode = "none"
    private var chromaKeyColor = 0
    private var mergedWithAlpha = false
    private var representativeFrameTime = 0f
    private var useSaliencyMask = false
    var localPath = ""

    /**
     * 绿色合成
     */
    fun getBlendMediaObject(): MediaObject? {
        // Returns null only when no video path can be built. Any blendMode other than chroma,
        // screen or mask leaves the object with no keying or blending.
        getVideoPath()?.let {
            val mediaObject = MediaObject(it)
            when (blendMode) {
                "chroma" -> {
                    mediaObject.chromaKey =
                        VisualFilterConfig.ChromaKey(chromaKeyColor)
                }
                "screen" -> {
                    mediaObject.blendParameters = BlendParameters.Screen()
                }
                "mask" -> {
                    mediaObject.blendParameters = BlendParameters.Mask()
                }
            }
            return mediaObject
        }
        return null
    }

    fun getThumbPath(): String? {
        return CachePathManager.joinPath(localPath, thumbnailPath)
    }

    fun getVideoPath(): String? {
        return CachePathManager.joinPath(localPath, videoPath)
    }

    /**
     * Builds a fresh instance field by field, so later changes to either one don't reach the
     * other.
     */
    fun onCopy(): StyleVideoInfo {
        val info = StyleVideoInfo()
        info.id = id
        info.assetType = assetType
        info.thumbnailPath = thumbnailPath
        info.videoPath = videoPath
        info.isFree = isFree
        info.isWarnerBros = isWarnerBros
        info.blendMode = blendMode
        info.chromaKeyColor = chromaKeyColor
        info.mergedWithAlpha = mergedWithAlpha
        info.representativeFrameTime = representativeFrameTime
        info.localPath = localPath
        return info
    }

    /**
     * Leaves every field unchanged when no directory holding config.json is found for localPath.
     */
    fun parsingConfig(localPath: String) {
        val path = CachePathManager.getParentDir(localPath, "config.json")
        path?.let {
            this.localPath = it
            val text =
                FileUtils.readTxtFile(CachePathManager.joinPath(this.localPath, "config.json"))
            try {
                val json = JSONObjectEx(text)
                id = json.optString("id")
                assetType = json.optString("asset_type")
                thumbnailPath = json.optString("thumbnail_url")
                isFree = json.optBoolean("is_free")
                isWarnerBros = json.optBoolean("is_warner_bros")
                useSaliencyMask = json.optBoolean("use_saliency_mask")
                val array = json.optJSONArray("videos")
                // With no videos array, the default video_asset.mp4 and blend mode none stay in
                // place.
                if (array != null && array.length() > 0) {
                    // 只取第一个视频
                    val obj = array.optJSONObject(0)
                    blendMode = obj.optString("blend_mode")
                    videoPath = obj.optString("url")
                    if (obj.has("chroma_key_color")) {
                        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a colour name.
                        chromaKeyColor = Color.parseColor(obj.optString("chroma_key_color"))
                    }
                    mergedWithAlpha = obj.optBoolean("merged_with_alpha")
                    representativeFrameTime =
                        obj.optDouble("representative_frame_time").toFloat()
                }
            }catch (e: JSONException) {
                // A JSON error keeps whatever fields were set before it.
                e.printStackTrace()
            }
        }
    }
}
