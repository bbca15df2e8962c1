/*
 * Represents a sky media resource, identified by a Sort and NetworkData, whose local file is
 * wrapped in a lazily created MediaObject and saved as template or draft JSON. Either moveFile or
 * moveDraft must run first, because they set movePath. moveFile copies the file into the draft
 * directory, or converts HEIC/HEIF to JPG. moveDraft only records the current path. Without
 * movePath, toTemplateJson and toDraftJson return null. readTemplateJson rebuilds an instance and
 * turns the stored fractional crop rectangle back into pixels.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.models.MediaObject
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.cache.UriHelper
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DraftHelper
import app.media.JsonConverter
import app.media.fileExists
import java.io.File
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import org.json.JSONObject

/**
 * sky信息
 */
class SkyInfo(val sort: Sort, val networkData: NetworkData) : BaseInfo() {
    companion object {
        private const val KEY_NETWORK_DATA = "networkData"
        private const val KEY_SORT_DATA = "sortData"
        private const val KEY_CATEGORY_ID = "networkCategoryId"
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_CROP_RECT_F = "cropRectF"
        private const val KEY_SHOE_RECT_F = "showRectF"
        private const val KEY_ANGLE = "angle"
        private const val KEY_PATH = "path"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): SkyInfo? {
            // When the full sort or network data is absent, the saved path is joined onto root,
            // and Sort and NetworkData are rebuilt from the saved ids, with an empty file URL.
            // Otherwise the saved path is used as is.
            var sort = Sort.readJson(json.optJSONObject(KEY_SORT_DATA))
            //如果sort信息不存在,那么重建sort
            var netWorkData = NetworkData.readJson(json.optJSONObject(KEY_NETWORK_DATA))
            val path: String
            if (null == sort || null == netWorkData) {
                //拼接地址
                path =
                    CachePathManager.joinPath(root, json.optString(KEY_PATH)) ?: ""
                //重建信息
                val categoryId = json.optString(KEY_CATEGORY_ID)
                sort = Sort(categoryId)
                val resourceId = json.optString(KEY_RESOURCE_ID)
                netWorkData = NetworkData("", resourceId)
            } else {
                //直接从保存的路径读取
                path = json.optString(KEY_PATH)
            }
            // Returns null when no file exists at the resolved path, so the caller gets no
            // instance for missing media.
            if (fileExists(path)) {
                val skyInfo = SkyInfo(sort, netWorkData)
                skyInfo.localPath = path
                // The media getter builds the MediaObject from localPath on first access, and
                // yields null if that construction threw.
                val media = skyInfo.media
                if (null != media) {
                    //裁剪区域
                    val rectF = JsonConverter.jsonToRect(
                        json.optJSONObject(KEY_CROP_RECT_F)
                    )
                    // The crop is stored as fractions of the media size. For example, a left of
                    // 0.25 on an 800-pixel-wide media becomes 200 pixels.
                    media.clipRectF = RectF(
                        rectF.left * media.width,
                        rectF.top * media.height,
                        rectF.right * media.width,
                        rectF.bottom * media.height
                    )
                    media.showRectF = JsonConverter.jsonToRect(
                        json.optJSONObject(KEY_SHOE_RECT_F)
                    )
                    media.setClearImageDefaultAnimation(true)
                    // optDouble returns NaN for a missing key, and NaN.toInt() is 0 in Kotlin, so
                    // a missing angle becomes 0.
                    media.angle = json.optDouble(KEY_ANGLE).toInt()
                }
                skyInfo.readJson(json)
                return skyInfo
            }
            return null
        }
    }

    /**
     * 本地地址
     */
    var localPath: String? = CachePathManager.getMediaPath(
        CachePathManager.hashUrl(
            networkData.file
        ) + ".mp4"
    )

    /**
     * Backing cache for media. onCopy assigns a copied object here directly, bypassing lazy
     * creation.
     */
    var mediaObject: MediaObject? = null
    val media: MediaObject?
        get() {
            // Created only once. If the constructor throws, the field stays null and creation is
            // retried on the next access.
            if (null == mediaObject) {
                try {
                    mediaObject = MediaObject(localPath)
                    mediaObject?.setClearImageDefaultAnimation(true)
                } catch (e: Exception) {
                    DebugLog.log(e)
                }
            }
            return mediaObject
        }

    /**
     * Records the media's existing path without copying any file, so it returns true even when
     * there is no media object.
     */
    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        movePath = mediaObject?.mediaPath
        return true
    }

    /**
     * 将媒体文件复制到草稿目录
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        // Returns false when there is no media object, no path, no file on disk, or when the copy
        // or conversion fails.
        mediaObject?.let { skyMedia ->
            skyMedia.mediaPath?.let { path ->
                var destFile = if (UriHelper.isUriString(path)) {
                    val uri = Uri.parse(path)
                    val localPath = UriHelper.resolveLegacyPath(FlowSdkInit.context, uri)
                    localPath?.let { File(it) } ?: File(path)
                } else {
                    File(path)
                }
                val fullName = destFile.name
                // Takes the lowercased suffix from the last dot: "Sky.HEIC" gives ".heic". A name
                // with no dot gives lastIndexOf -1, clamped to 0, so the whole name becomes the
                // suffix.
                val suffix = fullName.substring(
                    min(
                        max(fullName.lastIndexOf("."), 0), fullName.length
                    )
                ).lowercase(Locale.ROOT)
                var isSuccess = false
                if (destFile.exists()) {
                    //转换jpg
                    val originalPath: String
                    if (".heic" == suffix || ".heif" == suffix) {
                        // The target is relative to rootPath and named by the file name's
                        // hashCode, for example subdirectory/12345.jpg. Success requires the JPG
                        // to exist afterwards, and a null decode leaves it false.
                        originalPath = "$subdirectory/${fullName.hashCode()}.jpg"
                        val bitmap = BitmapFactory.decodeFile(CachePathManager.toPath(destFile))
                        if (bitmap != null) {
                            BitmapUtils.saveBitmapToFile(
                                bitmap,
                                100,
                                CachePathManager.joinPath(rootPath, originalPath)
                            )
                            isSuccess = File(rootPath, originalPath).exists()
                        }
                    } else {
                        //名字作为哈希值
                        originalPath = "$subdirectory/${fullName.hashCode()}$suffix"
                        if (DraftHelper.copyFileOrFolder(
                                destFile,
                                File(rootPath, originalPath)
                            )
                        ) {
                            isSuccess = true
                        }
                    }
                    if (isSuccess) {
                        // Stored relative to rootPath, which readTemplateJson later joins back
                        // onto root.
                        movePath = originalPath
                        return true
                    }
                }
            }
        }
        return false
    }


    //--------------------------- 草稿数据  ------------------------------------------------

    @Transient
    private var movePath: String? = null

    /**
     * 复制当前SkyInfo实例
     * 该方法创建一个新的SkyInfo实例，并复制所有关键属性，包括本地路径和媒体对象
     */
    fun onCopy(): SkyInfo {
        // The copy shares the same sort and networkData references. movePath is not carried over,
        // so the copy needs moveFile or moveDraft before it can be serialized.
        val info = SkyInfo(sort, networkData)
        //集成标记数据
        info.markName = markName
        info.markCover = markCover
        info.markCoverId = markCoverId

        // 复制基本属性
        info.localPath = this.localPath

        info.mediaObject = this.mediaObject?.copy()

        return info
    }

    /**
     * Adds the full sort and network JSON to the template data, so readTemplateJson takes its
     * branch that uses the saved path directly.
     */
    override fun toDraftJson(): JSONObject? {
        val json = toTemplateJson() ?: return null
        //草稿数据
        toJson(json)
        //数据
        json.put(KEY_SORT_DATA, sort.toJson())
        json.put(KEY_NETWORK_DATA, networkData.toJson())
        return json
    }

    /**
     * 模板数据
     */
    override fun toTemplateJson(): JSONObject? {
        // Stays null until moveFile or moveDraft has set movePath.
        if (movePath == null) {
            return null
        }
        mediaObject?.let { skyMedia ->
            val json = JSONObject()
            movePath?.let { json.put(KEY_PATH, it) }
            //裁剪区域
            val rectF = RectF(
                skyMedia.clipRectF.left / skyMedia.width, skyMedia.clipRectF.top / skyMedia.height,
                skyMedia.clipRectF.right / skyMedia.width, skyMedia.clipRectF.bottom / skyMedia.height
            )
            // An empty crop such as (0,0,0,0) is saved as (0,0,1,1), the whole media.
            if (rectF.width() == 0f && rectF.height() == 0f) {
                rectF.right = 1f
                rectF.bottom = 1f
            }
            json.put(KEY_CROP_RECT_F, JsonConverter.rectToJson(rectF))
            json.put(KEY_SHOE_RECT_F, JsonConverter.rectToJson(skyMedia.showRectF))
            json.put(KEY_ANGLE, skyMedia.angle)
            //后期读取需要信息
            json.put(KEY_CATEGORY_ID, sort.id)
            json.put(KEY_RESOURCE_ID, networkData.id)
            return json
        }
        // Reached only when there is no media object.
        return null

    }
}
