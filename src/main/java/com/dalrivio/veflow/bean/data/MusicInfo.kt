/*
 * Represents a music resource in a draft: its category, network record, local file path and a
 * Music object that is created lazily from that path. Saving takes two steps: moveDraft or
 * moveFile first sets movePath, then toTemplateJson and toDraftJson build JSON, and both return
 * null while movePath is unset. readTemplateJson reverses this, rebuilding the category and
 * network record from their ids when the embedded objects are absent, and it returns null when the
 * audio file does not exist.
 */
package com.dalrivio.veflow.bean.data

import android.net.Uri
import com.alvaza.BaseVirtual
import com.alvaza.Music
import com.alvaza.models.MusicFilterType
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.cache.UriHelper
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DraftHelper
import app.media.fileExists
import java.io.File
import kotlin.math.max
import kotlin.math.min
import org.json.JSONObject

class MusicInfo(sort: Sort, networkData: NetworkData) : BaseInfo() {
    var sort: Sort = sort

    val networkData: NetworkData = networkData
    /**
     * Starts at the cache location of the network file; readTemplateJson and onCopy overwrite it,
     * and moveFile also accepts a URI string here.
     */
    var localPath: String? = CachePathManager.getMusicPath(networkData.file)

    /**
     * Path stored under folderPath; it stays null until moveDraft, or a successful moveFile, sets
     * it.
     */
    @Transient
    private var movePath: String? = null

    init {
        markName = networkData.name
    }

    var mMusicInfo: Music? = null
    /**
     * The Music is built once from localPath and then reused; each call resets its range to
     * 0..duration and turns repeat on, so the latest duration wins.
     */
    fun getMusic(duration: Float): Music? {
        if (mMusicInfo == null) {
            mMusicInfo = BaseVirtual.createMusic(localPath)
        }
        mMusicInfo?.run {
            setTimelineRange(0f, duration)
            isEnableRepeat = true
        }
        return mMusicInfo
    }

    /**
     * Copies nothing and keeps the current localPath as the stored path; it returns true even when
     * localPath is null, in which case toTemplateJson still yields null.
     */
    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        movePath = localPath
        return true
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        localPath?.run {
            // When a URI cannot be resolved to a file path, a File is built from the URI text, and
            // the exists check below then decides the result.
            val src = if (UriHelper.isUriString(this)) {
                val uri = Uri.parse(this)
                val realPath = UriHelper.resolveLegacyPath(FlowSdkInit.context, uri)
                if (realPath != null) File(realPath) else File(this)
            } else File(this)
            // For "Song.MP3", lastIndexOf gives 4 and the suffix is ".mp3"; with no dot, start
            // becomes 0 and the whole lowercased name is used.
            val suffix = src.name.run {
                var start = lastIndexOf(".")
                start = max(start, 0)
                substring(min(start, length)).lowercase()
            }
            if (src.exists()) {
                // The same source file path always maps to the same destination name inside the
                // subdirectory.
                val name = "${src.absolutePath.hashCode()}$suffix"
                val dstFile = "$subdirectory/$name"
                // movePath, relative to rootPath, changes only after the copy succeeds; a missing
                // source or a failed copy returns false.
                if (DraftHelper.copyFileOrFolder(src, File(rootPath, dstFile))) {
                    movePath = dstFile
                    return true
                }
            }
        }
        return false
    }

    fun onCopy(): MusicInfo {
        // The constructor's init sets markName from the network record, and the lines below then
        // replace it with this instance's marks; movePath is not carried over.
        return MusicInfo(sort, networkData).apply {
            markName = this@MusicInfo.markName
            markCover = this@MusicInfo.markCover
            markCoverId = this@MusicInfo.markCoverId
            localPath = this@MusicInfo.localPath
            mMusicInfo = this@MusicInfo.mMusicInfo?.copy()
        }
    }

    /**
     * Adds the full sort and network objects to the template fields, which lets readTemplateJson
     * skip its id-only fallback.
     */
    override fun toDraftJson(): JSONObject? {
        val json = toTemplateJson()
        json?.run {
            toJson(this)
            put(KEY_SORT_DATA, sort.toJson())
            put(KEY_NETWORK_DATA, networkData.toJson())
        }
        return json
    }

    override fun toTemplateJson(): JSONObject? {
        movePath?.run {
            return JSONObject().apply {
                put(KEY_FOLDER_PATH, this@run)
                put(KEY_CATEGORY_ID, sort.id)
                put(KEY_RESOURCE_ID, networkData.id)
                mMusicInfo?.run {
                    // Volume is stored as a fraction: a mixFactor of 80 becomes 0.8, and
                    // readTemplateJson multiplies it back by 100.
                    put(KEY_VOLUME, mixFactor.div(100f))// 音量大小
                    put(KEY_DENOISE_LEVEL, musicNsLevel)// 降噪等级
                    put(KEY_SPEED, speed)// 音乐倍速
                    put(KEY_AUDIO_FILTER_TYPE, DraftHelper.getMusicFilterId(musicFilter))//音乐特效类型
                    put(KEY_PITCH, pitch)//音乐音调
                    put(KEY_HEAD_FADE_DURATION, getFadeInTime())//淡入
                    put(KEY_END_FADE_DURATION, getFadeOutTime())//淡出
                }
            }
        }
        return null
    }

    companion object {
        private const val KEY_SORT_DATA = "sortData"
        private const val KEY_NETWORK_DATA = "networkData"
        private const val KEY_FOLDER_PATH = "folderPath"
        private const val KEY_CATEGORY_ID = "networkCategoryId"
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_VOLUME = "volume"
        private const val KEY_DENOISE_LEVEL = "denoiseLevel"
        private const val KEY_SPEED = "speed"
        private const val KEY_AUDIO_FILTER_TYPE = "audioFilterType"
        private const val KEY_PITCH = "pitch"
        private const val KEY_HEAD_FADE_DURATION = "fadeInDuration"
        private const val KEY_END_FADE_DURATION = "fadeOutDuration"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): MusicInfo? {
            var sort = Sort.readJson(json.optJSONObject(KEY_SORT_DATA))
            var networkData = NetworkData.readJson(json.optJSONObject(KEY_NETWORK_DATA))
            // Without both embedded objects, folderPath is treated as relative to root, and the
            // category is named after the folder's file name, or "music" if the join gave null.
            val localPath = if (sort == null || networkData == null) {
                val path = CachePathManager.joinPath(root, json.optString(KEY_FOLDER_PATH))
                val categoryId = json.optString(KEY_CATEGORY_ID)
                sort = Sort(categoryId, path?.let { File(it).name } ?: "music")
                networkData = NetworkData("", json.optString(KEY_RESOURCE_ID))
                path
            } else json.optString(KEY_FOLDER_PATH)
            // A missing path or file rejects the whole entry.
            if (localPath == null || !localPath.fileExists()) return null
            return MusicInfo(sort, networkData).apply {
                this.localPath = localPath
                // A 10-second range is set here only so the settings can be applied; a later
                // getMusic call replaces it.
                getMusic(10f)?.run {
                    mixFactor = json.optDouble(KEY_VOLUME).times(100f).toInt()
                    speed = json.optDouble(KEY_SPEED).toFloat()
                    musicNsLevel = json.optInt(KEY_DENOISE_LEVEL)
                    setFadeInOut(
                        json.optDouble(KEY_HEAD_FADE_DURATION).toFloat(),
                        json.optDouble(KEY_END_FADE_DURATION).toFloat()
                    )
                    setMusicFilter(
                        MusicFilterType.valueOf(DraftHelper.getMusicFilterOrdinal(json.optInt(KEY_AUDIO_FILTER_TYPE))),
                        json.optDouble(KEY_PITCH).toFloat()
                    )
                }
                // Base fields are read last, after path and music settings are in place.
                readJson(json)
            }
        }
    }
}
