/*
 * ProjectDraft holds one editing project, made of its Draft record, aspect ratio, media, optional
 * filter, toning, effect and particle parts and lists of stickers, subtitles, music, mosaics,
 * collages and tracks, and saves it to and loads it from config.json in the draft's local
 * directory. Drafts whose version string is below "2" use a flat JSON in which each part is a Gson
 * string. Newer drafts first have each part move its files into named subfolders (draftMove), then
 * get a nested structured JSON that readJson reads back. Templates follow a parallel route through
 * templateMove and toTemplateJson. Failures are integer codes in which 100 means success and each
 * code from 1001 to 1012 names the part that failed.
 */
package com.dalrivio.veflow.bean

import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils

import com.google.gson.reflect.TypeToken
import com.lannovo.image2.PathUtils
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.exception.InvalidArgumentException
import com.dalrivio.common.bean.ErrorResult
import com.dalrivio.veflow.bean.data.CollageInfo
import com.dalrivio.veflow.bean.data.EffectInfo
import com.dalrivio.veflow.bean.data.FilterInfo
import com.dalrivio.veflow.bean.data.FilterLiquifyInfo
import com.dalrivio.veflow.bean.data.MediaInfo
import com.dalrivio.veflow.bean.data.MosaicInfo
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.bean.data.ParticleInfo
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.data.ToningInfo
import com.dalrivio.veflow.bean.info.ResultInfo
import com.dalrivio.veflow.bean.info.TrackInfo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.cache.MediaHelper
import com.dalrivio.veflow.cache.UriHelper
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DraftHelper
import com.dalrivio.veflow.widget.ParticleView
import app.media.MediaUtils
import app.media.fileExists
import app.media.fileNotExists

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.io.File
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.max
import kotlin.math.min

class ProjectDraft(val draft: Draft) {

    /**
     * Starts at -1 until a load sets it. When a JSON file has no asp, the load derives it from the
     * media size, so 1920x1080 gives 1.777…. Every writer turns a NaN value into 0.
     */
    var asp = -1f

    /**
     * Written under "cloudDraft" by both draft formats. The companion recoverDraftJson always sets
     * it to true.
     */
    var isCloudDraft = false

    /**
     * onCopy copies this value, but none of the JSON writers in this class store it.
     */
    var duration = 6f

    /**
     * The one required part. A failed move or missing JSON for it ends a save with code 1001,
     * before any other part is handled.
     */
    var mediaInfo = MediaInfo()

    /**
     * 保存所有滤镜的参数
     */
    var filterInfo: FilterInfo? = null

    /**
     * Has no file move step in draftMove or templateMove; it only reaches JSON, and a failure
     * there gives code 1009.
     */
    var toningInfo: ToningInfo? = null

    /**
     * 保存所有贴纸的参数
     */
    val stickerList = mutableListOf<StickerInfo>()

    /**
     * 保存字幕参数
     */
    val subtitleList = mutableListOf<SubtitleInfo>()

    /**
     * 保存特效字幕参数
     */
    val subtitleTemplateList = mutableListOf<SubtitleExtInfo>()

    /**
     * 保存背景音乐参数
     */
    val musicList = mutableListOf<MusicInfo>()

    /**
     * 保存马赛克参数
     */
    val mosaicList = mutableListOf<MosaicInfo>()

    /**
     * Collage files are moved into the "Media" folder next to the main media. Failures give code
     * 1008.
     */
    val collageList = mutableListOf<CollageInfo>()

    /**
     * 保存轨迹的参数
     */
    val trackInfo = mutableListOf<TrackInfo>()

    /**
     * Never null. Its speed is passed to every track's JSON writer, and when structured JSON is
     * read each track overwrites it.
     */
    var filterLiquifyInfo = FilterLiquifyInfo()
    /**
     * 粒子
     */
    var particleInfo: ParticleInfo? = null

    /**
     * 短视频特效
     */
    var effectInfo: EffectInfo? = null

    /**
     * Makes a deep copy. A new ProjectDraft is built over draft.onCopy(), the scalars are copied,
     * and every part and list element is cloned through its own onCopy, so edits to the copy do
     * not reach this instance's part objects.
     */
    fun onCopy(): ProjectDraft {
       val projectDraft = ProjectDraft(draft.onCopy()).apply {
            asp = this@ProjectDraft.asp
            duration = this@ProjectDraft.duration
            mediaInfo = this@ProjectDraft.mediaInfo.onCopy()
            filterLiquifyInfo = this@ProjectDraft.filterLiquifyInfo.onCopy()
            filterInfo = this@ProjectDraft.filterInfo?.onCopy()
            toningInfo = this@ProjectDraft.toningInfo?.onCopy()
            particleInfo = this@ProjectDraft.particleInfo?.onCopy()
            effectInfo = this@ProjectDraft.effectInfo?.onCopy()
            isCloudDraft = this@ProjectDraft.isCloudDraft

            // Inside apply the receiver is the new draft, so the unqualified lists are the copy's
            // empty lists and are filled in the source order.
            this@ProjectDraft.stickerList.forEach {
                stickerList.add(it.onCopy())
            }
            this@ProjectDraft.subtitleList.forEach {
                subtitleList.add(it.onCopy())
            }
            this@ProjectDraft.subtitleTemplateList.forEach {
                subtitleTemplateList.add(it.onCopy())
            }
            this@ProjectDraft.musicList.forEach {
                musicList.add(it.onCopy())
            }
            this@ProjectDraft.mosaicList.forEach {
                mosaicList.add(it.onCopy())
            }
            this@ProjectDraft.collageList.forEach {
                collageList.add(it.onCopy())
            }
            this@ProjectDraft.trackInfo.forEach {
                trackInfo.add(it.onCopy())
            }
        }

        val gson = com.dalrivio.veflow.helper.gson.Gson.instance
        if (gson != null) {
            gson.fromJson(com.dalrivio.veflow.helper.gson.Gson.instance?.toJson(this), ProjectDraft::class.java)
        }
        return projectDraft
    }

    /**
     * Reads config.json on the IO dispatcher and picks a parser by version. A missing or
     * unreadable file leaves the draft unchanged. The parsers append to the lists instead of
     * clearing them, so running this twice on one instance duplicates the entries.
     */
    suspend fun recoverDraftJson() {
        // 从 文件中解析
        withContext(Dispatchers.IO) {
            val config = FileUtils.readTxtFile(
                CachePathManager.joinPath(
                    draft.localpath,
                    "config.json"
                )
            )
            if (config != null) {
                // ver is a String, so this compares text: "1.1" is below "2" and goes to the flat
                // parser, while "2" and "3" use the structured parser with localpath as the root
                // for relative files.
                if (draft.ver >= VERSION_2) {
                    toProjectDraft(draft.localpath, config)
                } else {
                    toProjectDraft(config)
                }
            }
        }
    }

    /**
     * Rebuilds runtime state for parts that were just loaded from JSON. Media and effect call
     * registered, stickers and subtitles call registered, subtitle templates call apply, collages
     * call restore, and the liquify info restores against this draft. Call it after
     * recoverDraftJson or readJson has filled the fields.
     */
    fun restoreRegistered() {
        this.mediaInfo.registered()
        this.effectInfo?.registered()

        this.stickerList.forEach {
            it.registered()
        }
        this.subtitleList.forEach {
            it.registered()
        }
        this.subtitleTemplateList.forEach {
            it.apply()
        }
        this.collageList.forEach {
            it.restore()
        }
        // A track mask is applied only when at least one track exists.
        if (trackInfo.size > 0) {
            DraftHelper.applyTrackMask(this)
        }
        filterLiquifyInfo.restore(this)
        // A temporary ParticleView is built only to compute the point positions from the saved
        // distance, gravity or center point and source list. Its pointFList is then stored back on
        // the particle data.
        particleInfo?.let {
            val particleView = ParticleView(FlowSdkInit.context)
            val distance = it.particle.distance
            val gravityOrCenterPoint = it.particle.gravityOrCenterPoint
            particleView.setInitValue(
                distance,
                gravityOrCenterPoint,
                it.sourceList
            )
            it.particle.pointList = particleView.pointFList
        }
    }

    /**
     * 保存草稿配置文件
     */
    suspend fun saveDraftJson(): Boolean {
        // Returns false only when the structured route fails (some move or JSON step did not
        // return 100). The flat route always produces text, so for old versions this returns true
        // after writing.
        return withContext(Dispatchers.IO) {
            // 如果 版本小于2 所有文件直接写入 config.json
            // 否则先移动草稿文件
            val config =
                if (draft.ver < VERSION_2) {
                    toDraftJson()
                } else {
                    toDraftJson(draft.localpath)
                }
            if (config == null) {
                false
            } else {
                FileUtils.writeText2File(
                    config, CachePathManager.joinPath(
                        draft.localpath,
                        "config.json"
                    )
                )
                true
            }
        }
    }

    /**
     * 保存模板，无论是本地草稿还是云端模板
     */
    suspend fun saveTemplate(path: String): String? {
        // Empties and recreates path, copies the cover and assets into it, then writes config.json
        // there. Returns null on success, or a string that starts with the failing code. A JSON
        // error replaces a move error: move code 1004 with good JSON gives "1004, move file
        // error", and a later JSON code 1001 gives "1001, json error".
        return withContext(Dispatchers.IO) {
            var error: String? = null
            FileUtils.deleteAll(path)
            CachePathManager.ensureDir(File(path), true)
            // move media
            var errCode = templateMove(path)
            if (errCode != 100) {
                FileUtils.deleteAll(path)
                error = "$errCode, move file error"
            }
            //  move json
            errCode = toTemplateJson(CachePathManager.joinPath(path, "config.json"))
            if (errCode != 100) {
                "$errCode, json error"
            } else {
                error
            }
        }
    }

    /**
     * 升级草稿版本，将旧版本的草稿全部转换成新版本
     */
    suspend fun upgrade(): Boolean {
        // 1. 将 ver 改成 3
        // 2. 保存 Json，它会自动拷贝草稿、移动草稿使草稿支持移动
        val ver = draft.ver
        // "3" compares at or above "2", so the save below takes the structured route, which moves
        // the files into the draft folder. If it fails, the old version string is put back so the
        // draft keeps its old format in memory.
        draft.ver = VERSION_3
        if (!saveDraftJson()) {
            draft.ver = ver
            return false
        }
        return true
    }

    // #######################  Json 保存部分  ###################################

    private fun templateMove(targetDir: String): Int {
        // The cover is optional and is handled before any other asset. If the path is a URI
        // string, it is resolved to a file path when possible; otherwise the string is used as a
        // file path.
        val coverPath = CachePathManager.joinPath(draft.localpath, "cover.jpg")
        if (coverPath != null && fileExists(coverPath)) {
            val coverFile = if (UriHelper.isUriString(coverPath)) {
                UriHelper.resolveLegacyPath(FlowSdkInit.context, Uri.parse(coverPath))?.let {
                    File(it)
                } ?: File(coverPath)
            } else {
                File(coverPath)
            }
            val filename = coverFile.name
            // Finds the suffix including the dot. "Cover.JPG" has its dot at 5 and gives ".jpg". A
            // name with no dot gives start 0, so the whole lower-cased name becomes the suffix.
            val start = max(filename.lastIndexOf("."), 0)
            val suffix = filename.substring(min(start, filename.length)).lowercase(Locale.ROOT)
            // A HEIF cover is decoded and re-encoded as cover.jpg at quality 100. Any other cover
            // is copied byte for byte as "cover" plus its suffix.
            if (MediaHelper.isHeifSuffix(suffix)) {
                BitmapUtils.saveBitmapToFile(
                    BitmapFactory.decodeFile(CachePathManager.toPath(coverFile)),
                    100, CachePathManager.joinPath(targetDir, "cover.jpg")
                )
            } else {
                DraftHelper.copyFileOrFolder(
                    coverFile,
                    File(targetDir, "cover$suffix")
                )
            }
        }
        // Parts are processed in a fixed order, and the first failure returns its code. Files
        // already moved for earlier parts stay in targetDir.
        DraftHelper.recreateDir(targetDir, "Media")
        if (!mediaInfo.moveFile(targetDir, "Media")) {
            return 1001
        }

        filterInfo?.let {
            DraftHelper.recreateDir(targetDir, "Filter")
            if (!it.moveFile(targetDir, "Filter")) {
                return 1002
            }
        }

        effectInfo?.let {
            DraftHelper.recreateDir(targetDir, "Effect")
            if (!it.moveFile(targetDir, "Effect")) {
                return 1003
            }
        }

        if (stickerList.size > 0) {
            DraftHelper.recreateDir(targetDir, "Sticker")
            stickerList.forEach {
                if (!it.moveFile(targetDir, "Sticker")) {
                    return 1004
                }
            }
        }

        if (subtitleList.size > 0) {
            DraftHelper.recreateDir(targetDir, "Subtitle")
            subtitleList.forEach {
                if (!it.moveFile(targetDir, "Subtitle")) {
                    return 1005
                }
            }
        }

        // Subtitle templates share the "Subtitle" folder with plain subtitles but report their own
        // code, 1006.
        if (subtitleTemplateList.size > 0) {
            DraftHelper.recreateDir(targetDir, "Subtitle")
            subtitleTemplateList.forEach {
                if (!it.moveFile(targetDir, "Subtitle")) {
                    return 1006
                }
            }
        }

        if (musicList.size > 0) {
            DraftHelper.recreateDir(targetDir, "Music")
            musicList.forEach {
                if (!it.moveFile(targetDir, "Music")) {
                    return 1007
                }
            }
        }

        // 画中画与媒体文件一起
        if (collageList.size > 0) {
            DraftHelper.recreateDir(targetDir, "Media")
            collageList.forEach {
                if (!it.moveFile(targetDir, "Media")) {
                    return 1008
                }
            }
        }

        particleInfo?.let {
            DraftHelper.recreateDir(targetDir, "Particle")
            if (!it.moveFile(targetDir, "Particle")) {
                return 1012
            }
        }
        return 100
    }

    @Throws(JSONException::class)
    private fun draftMove(targetDir: String): Int {
        DraftHelper.recreateDir(targetDir, "Media")
        if (!mediaInfo.moveDraft(targetDir, "Media")) {
            return 1001
        }

        filterInfo?.let {
            DraftHelper.recreateDir(targetDir, "Filter")
            if (!it.moveDraft(targetDir, "Filter")) {
                return 1002
            }
        }

        effectInfo?.let {
            DraftHelper.recreateDir(targetDir, "Effect")
            if (!it.moveDraft(targetDir, "Effect")) {
                return 1003
            }
        }

        if (stickerList.size > 0) {
            DraftHelper.recreateDir(targetDir, "Sticker")
            stickerList.forEach {
                if (!it.moveDraft(targetDir, "Sticker")) {
                    return 1004
                }
            }
        }

        if (subtitleList.size > 0) {
            DraftHelper.recreateDir(targetDir, "Subtitle")
            subtitleList.forEach {
                if (!it.moveDraft(targetDir, "Subtitle")) {
                    return 1005
                }
            }
        }

        if (subtitleTemplateList.size > 0) {
            DraftHelper.recreateDir(targetDir, "Subtitle")
            subtitleTemplateList.forEach {
                if (!it.moveDraft(targetDir, "Subtitle")) {
                    return 1006
                }
            }
        }
        if (musicList.size > 0) {
            DraftHelper.recreateDir(targetDir, "Music")
            musicList.forEach {
                if (!it.moveDraft(targetDir, "Music")) {
                    return 1007
                }
            }
        }

        // 画中画与媒体文件一起
        if (collageList.size > 0) {
            DraftHelper.recreateDir(targetDir, "Media")
            collageList.forEach {
                if (!it.moveDraft(targetDir, "Media")) {
                    return 1008
                }
            }
        }

        // The Track folder is deleted outright before recreateDir, so it holds only the current
        // tracks' files after the loop.
        if (trackInfo.size > 0) {
            val dir = PathUtils.childPath(targetDir, "Track")
            if (dir != null) FileUtils.deleteAll(dir)
            DraftHelper.recreateDir(targetDir, "Track")
            trackInfo.forEach {
                if (!it.moveDraft(targetDir, "Track")) {
                    return 1011
                }
            }
        }

        particleInfo?.let {
            DraftHelper.recreateDir(targetDir, "Particle")
            if (!it.moveDraft(targetDir, "Particle")) {
                return 1012
            }
        }
        return 100
    }

    @Throws(JSONException::class)
    private fun draftJson(): ResultInfo<JSONObject> {
        val draftObj = JSONObject().apply {
            put(KEY_VER, draft.ver)
            put(KEY_NAME, draft.name)
            put(KEY_CREATE_TIME, draft.createTime)
            put(KEY_UPLOAD_TIME, draft.updateTime)
            put(KEY_AUTHOR, draft.author)
            // This inner asp is the value readJson uses when loading, because readJson reads from
            // the draftInfo object.
            put(KEY_ASP, if (asp.isFinite()) asp else 0)
        }

        mediaInfo.toDraftJson()?.let {
            // org.json's put returns the same JSONObject, never null. Only a null from toDraftJson
            // (through the elvis) produces code 1001.
            if (draftObj.put(KEY_MEDIA, it) == null) {
                return ResultInfo(null, 1001, null)
            }
        } ?: return ResultInfo(null, 1001, null)
        // 后续都是附属数据，可以为空
        filterInfo?.let {
            // The inner let returns null only when the part's toDraftJson is null, which triggers
            // the part's code; otherwise the put result is non-null.
            if (it.toDraftJson()?.let { filterObj ->
                    draftObj.put(
                        KEY_FILTER,
                        filterObj
                    )
                } == null) {
                return ResultInfo(null, 1002, null)
            }
        }

        effectInfo?.let {
            if (it.toDraftJson()?.let { effectObj ->
                    draftObj.put(
                        KEY_EFFECT,
                        effectObj
                    )
                } == null) {
                return ResultInfo(null, 1003, null)
            }
        }

        toningInfo?.let {
            if (it.toDraftJson()?.let { toningObj ->
                    draftObj.put(
                        KEY_TONING,
                        toningObj
                    )
                } == null) {
                return ResultInfo(null, 1009, null)
            }
        }

        // Sticker, subtitle and collage elements are put without a null check. Subtitle templates,
        // music, mosaics and tracks return their code on the first null element.
        if (stickerList.size > 0) {
            val stickerArr = JSONArray()
            stickerList.forEach {
                stickerArr.put(it.toDraftJson())
            }
            draftObj.put(KEY_STICKER, stickerArr)
        }

        if (subtitleList.size > 0) {
            val subtitleArr = JSONArray()
            subtitleList.forEach {
                subtitleArr.put(it.toDraftJson())
            }
            draftObj.put(KEY_SUBTITLE, subtitleArr)
        }

        if (subtitleTemplateList.size > 0) {
            val subtitleArr = JSONArray()
            subtitleTemplateList.forEach {
                subtitleArr.put(it.toDraftJson() ?: return ResultInfo(null, 1006, null))
            }
            draftObj.put(KEY_SUBTITLE_TEMPLATE, subtitleArr)
        }

        if (musicList.size > 0) {
            val musicArr = JSONArray()
            musicList.forEach {
                musicArr.put(
                    it.toDraftJson() ?: return ResultInfo(null, 1007, null)
                )
            }
            draftObj.put(KEY_MUSIC, musicArr)
        }

        if (mosaicList.size > 0) {
            val mosaicArr = JSONArray()
            mosaicList.forEach {
                mosaicArr.put(it.toDraftJson() ?: return ResultInfo(null, 1010, null))
            }
            draftObj.put(KEY_MOSAIC, mosaicArr)
        }

        if (collageList.size > 0) {
            val collageArr = JSONArray()
            collageList.forEach {
                collageArr.put(it.toDraftJson())
            }
            draftObj.put(KEY_COLLAGE, collageArr)
        }

        if (trackInfo.size > 0) {
            val trackArr = JSONArray()
            trackInfo.forEach {
                // Every track is written with the single shared liquify speed, not a speed kept
                // per track.
                trackArr.put(
                    it.toDraftJson(filterLiquifyInfo.speed) ?: return ResultInfo(null, 1011, null)
                )
            }
            draftObj.put(KEY_TRACK, trackArr)
        }

        particleInfo?.let {
            if (it.toDraftJson()?.let { particleObj ->
                    draftObj.put(
                        KEY_PARTICLE,
                        particleObj
                    )
                } == null) {
                return ResultInfo(null, 1012, null)
            }
        }
        return ResultInfo(draftObj)
    }

    private fun toDraftJson(): String {
        // Writes the legacy flat format. Each value is the Gson text of a part, stored as a JSON
        // string, which toProjectDraft(String) reads back with optString and Gson. If the Gson
        // instance is null, only "{}" is returned. Only NaN is mapped to 0 here.
        val gson = com.dalrivio.veflow.helper.gson.Gson.instance
        val draftObj = JSONObject()
        if (gson != null) {
            draftObj.apply {
                put(KEY_VER, draft.ver)
                put(CLOUD_DRAFT, isCloudDraft)
                put(KEY_ASP, if (asp.isNaN()) 0 else asp)
                put(KEY_MEDIA, gson.toJson(mediaInfo))
                put(KEY_FILTER_LIQUIFY, gson.toJson(filterLiquifyInfo))
                put(KEY_FILTER, gson.toJson(filterInfo))
                put(KEY_EFFECT, gson.toJson(effectInfo))
                put(KEY_TONING, gson.toJson(toningInfo))
                put(KEY_STICKER, gson.toJson(stickerList))
                put(KEY_SUBTITLE, gson.toJson(subtitleList))
                put(KEY_SUBTITLE_TEMPLATE, gson.toJson(subtitleTemplateList))
                put(KEY_MUSIC, gson.toJson(musicList))
                put(KEY_MOSAIC, gson.toJson(mosaicList))
                put(KEY_COLLAGE, gson.toJson(collageList))
                put(KEY_TRACK, gson.toJson(trackInfo))
                put(KEY_PARTICLE, gson.toJson(particleInfo))
            }
        }
        return draftObj.toString()
    }

    private fun toDraftJson(draftDir: String): String? {
        // Files are moved before any JSON is built, so a failed move returns null without writing
        // any JSON. The specific code is dropped, and the caller sees only null.
        val errCode = draftMove(draftDir)
        if (errCode != 100) {
            return null
        }
        // Only ver, cloudDraft and asp sit at the top level; everything else goes under draftInfo,
        // which is what toProjectDraft(draftDir, draftJson) reads back. NaN or infinite asp is
        // written as 0, since org.json rejects them.
        val draftObj = JSONObject().apply {
            put(KEY_VER, draft.ver)
            put(CLOUD_DRAFT, isCloudDraft)
            put(KEY_ASP, if (asp.isFinite()) asp else 0)
        }
        val draftInfo = draftJson()
        if (draftInfo.errCode == 100) {
            draftObj.put(KEY_DRAFT_INFO, draftInfo.data)
        } else {
            return null
        }
        return draftObj.toString()
    }

    /**
     * Builds the template JSON, writes it to jsonPath, and returns 100 or the failing part's code.
     * The codes match templateMove. Unlike draftJson, every list element is null-checked,
     * stickers, subtitles and collages included.
     */
    private fun toTemplateJson(jsonPath: String?): Int {
        val draftObj = JSONObject().apply {
            put(KEY_VER, draft.ver)
            put(KEY_NAME, draft.name)
            put(KEY_CREATE_TIME, draft.createTime)
            put(KEY_UPLOAD_TIME, draft.updateTime)
            put(KEY_AUTHOR, draft.author)
            put(KEY_ASP, if (asp.isFinite()) asp else 0)
        }

        // Media comes first and is required. The elvis catches a null template object, because put
        // itself never returns null.
        mediaInfo.toTemplateJson()?.let {
            if (draftObj.put(KEY_MEDIA, it) == null) {
                return 1001
            }
        } ?: return 1001

        // 后续都是附属数据，可以为空
        filterInfo?.let {
            if (it.toTemplateJson()?.let { filterObj ->
                    draftObj.put(
                        KEY_FILTER,
                        filterObj
                    )
                } == null) {
                return 1002
            }
        }

        effectInfo?.let {
            if (it.toTemplateJson()?.let { effectObj ->
                    draftObj.put(
                        KEY_EFFECT,
                        effectObj
                    )
                } == null) {
                return 1003
            }
        }

        toningInfo?.let {
            if (it.toTemplateJson()?.let { effectObj ->
                    draftObj.put(
                        KEY_TONING,
                        effectObj
                    )
                } == null) {
                return 1009
            }
        }

        if (stickerList.size > 0) {
            val stickerArr = JSONArray()
            stickerList.forEach {
                stickerArr.put(
                    it.toTemplateJson() ?: return 1004
                )
            }
            draftObj.put(KEY_STICKER, stickerArr)
        }

        if (subtitleList.size > 0) {
            val subtitleArr = JSONArray()
            subtitleList.forEach {
                subtitleArr.put(
                    it.toTemplateJson() ?: return 1005
                )
            }
            draftObj.put(KEY_SUBTITLE, subtitleArr)
        }

        if (subtitleTemplateList.size > 0) {
            val subtitleArr = JSONArray()
            subtitleTemplateList.forEach {
                subtitleArr.put(
                    it.toTemplateJson() ?: return 1006
                )
            }
            draftObj.put(KEY_SUBTITLE_TEMPLATE, subtitleArr)
        }

        if (musicList.size > 0) {
            val musicArr = JSONArray()
            musicList.forEach {
                musicArr.put(
                    it.toTemplateJson() ?: return 1007
                )
            }
            draftObj.put(KEY_MUSIC, musicArr)
        }

        if (mosaicList.size > 0) {
            val mosaicArr = JSONArray()
            mosaicList.forEach {
                mosaicArr.put(
                    it.toTemplateJson() ?: return 1010
                )
            }
            draftObj.put(KEY_MOSAIC, mosaicArr)
        }

        if (collageList.size > 0) {
            val collageArr = JSONArray()
            collageList.forEach {
                collageArr.put(
                    it.toTemplateJson() ?: return 1008
                )
            }
            draftObj.put(KEY_COLLAGE, collageArr)
        }

        // Uses the same shared liquify speed for every track, as the draft writer does.
        if (trackInfo.size > 0) {
            val trackArr = JSONArray()
            trackInfo.forEach {
                trackArr.put(
                    it.toTemplateJson(filterLiquifyInfo.speed) ?: return 1011
                )
            }
            draftObj.put(KEY_TRACK, trackArr)
        }

        particleInfo?.let {
            if (it.toTemplateJson()?.let { particleObj ->
                    draftObj.put(
                        KEY_PARTICLE,
                        particleObj
                    )
                } == null) {
                return 1012
            }
        }
        // Written only after every part has succeeded, so a failure never leaves a partial config
        // at jsonPath.
        FileUtils.writeText2File(draftObj.toString(), jsonPath)
        return 100
    }

    // #######################  Json 解析部分  ###################################

    /**
     * 从之前的草稿中读取 ProjectDraft 对象
     */
    private fun toProjectDraft(draftDir: String, draftJson: String) {
        // Reads the structured format. The cloud flag and asp come from the top level, and
        // everything else comes from draftInfo through readJson.
        val root = JSONObject(draftJson)

        val cloudDraft = root.optBoolean(CLOUD_DRAFT)
        isCloudDraft = cloudDraft

        // This fallback uses whatever mediaInfo holds before readJson runs. readJson always
        // reassigns asp from draftInfo or the loaded media, so the value set here is replaced
        // whenever draftInfo exists.
        asp = if (root.has(KEY_ASP)) {
            root.optDouble(KEY_ASP).toFloat()
        } else {
            mediaInfo.mediaObject?.let {
                if (it.clipRectF.isEmpty)
                    it.width * 1f / it.height
                else
                    it.clipRectF.width() / it.clipRectF.height()
            } ?: 1f
        }

        // With no draftInfo, only the cloud flag and asp are set, and all parts stay at their
        // defaults.
        val draftInfoJson = root.optJSONObject(KEY_DRAFT_INFO) ?: return
        readJson(this, draftDir, draftInfoJson)
    }

    private fun toProjectDraft(draftJson: String) {
        // Reads the flat legacy format. With no Gson instance, the draft is left untouched.
        val gson = com.dalrivio.veflow.helper.gson.Gson.instance ?: return
        val root = JSONObject(draftJson)
        isCloudDraft = root.optBoolean(CLOUD_DRAFT)
        // mediaInfo is replaced only when Gson returns a non-null object; otherwise the default
        // empty MediaInfo stays.
        gson.fromJson<MediaInfo>(
            root.optString(KEY_MEDIA),
            object : TypeToken<MediaInfo>() {
            }.type
        )?.let {
            mediaInfo = it
        }

        // Aspect fallback when asp is missing. An empty clip rect uses the full media size, so
        // 1080x1920 gives 0.5625; otherwise the clip rect's width divided by its height is used;
        // with no media object, 1 is used.
        asp = if (root.has(KEY_ASP)) {
            root.optDouble(KEY_ASP).toFloat()
        } else {
            mediaInfo.mediaObject?.let {
                if (it.clipRectF.isEmpty)
                    it.width * 1f / it.height
                else
                    it.clipRectF.width() / it.clipRectF.height()
            } ?: 1f
        }

        // org.json's optString returns "" for a missing key, so any absent part keeps its default
        // or null and any absent list stays empty.
        root.optString(KEY_FILTER_LIQUIFY).also {
            if (it.isNotEmpty()) {
                filterLiquifyInfo = gson.fromJson<FilterLiquifyInfo>(
                    it,
                    object : TypeToken<FilterLiquifyInfo>() {}.type
                ) as FilterLiquifyInfo
            }
        }

        root.optString(KEY_FILTER).also {
            if (it.isNotEmpty()) {
                filterInfo = gson.fromJson<FilterInfo>(
                    it,
                    object : TypeToken<FilterInfo>() {}.type
                )
            }
        }

        root.optString(KEY_EFFECT).also {
            if (it.isNotEmpty()) {
                effectInfo = gson.fromJson<EffectInfo>(
                    it,
                    object : TypeToken<EffectInfo>() {}.type
                )
            }
        }

        root.optString(KEY_TONING).also {
            if (it.isNotEmpty()) {
                toningInfo = gson.fromJson<ToningInfo>(
                    it,
                    object : TypeToken<ToningInfo>() {}.type
                )
            }
        }

        // Parsed lists are appended with addAll, not assigned, so any existing entries remain in
        // front of them.
        root.optString(KEY_STICKER).also {
            if (it.isNotEmpty()) {
                val stickerArr = gson.fromJson<List<StickerInfo>>(
                    it,
                    object : TypeToken<List<StickerInfo>>() {}.type
                ) as List<StickerInfo>
                stickerList.addAll(stickerArr)
            }
        }

        root.optString(KEY_SUBTITLE).also {
            if (it.isNotEmpty()) {
                val subtitleArr = gson.fromJson<List<SubtitleInfo>>(
                    it,
                    object : TypeToken<List<SubtitleInfo>>() {}.type
                ) as List<SubtitleInfo>
                subtitleList.addAll(subtitleArr)
            }
        }

        root.optString(KEY_SUBTITLE_TEMPLATE).also {
            if (it.isNotEmpty()) {
                val subtitleArr = gson.fromJson<List<SubtitleExtInfo>>(
                    it,
                    object : TypeToken<List<SubtitleExtInfo>>() {}.type
                ) as List<SubtitleExtInfo>
                subtitleTemplateList.addAll(subtitleArr)
            }
        }

        root.optString(KEY_MUSIC).also {
            if (it.isNotEmpty()) {
                val musicArr = gson.fromJson<List<MusicInfo>>(
                    it,
                    object : TypeToken<List<MusicInfo>>() {}.type
                ) as List<MusicInfo>
                musicList.addAll(musicArr)
            }
        }

        root.optString(KEY_MOSAIC).also {
            if (it.isNotEmpty()) {
                val mosaicArr = gson.fromJson<List<MosaicInfo>>(
                    it,
                    object : TypeToken<List<MosaicInfo>>() {}.type
                ) as List<MosaicInfo>
                mosaicList.addAll(mosaicArr)
            }
        }

        root.optString(KEY_COLLAGE).also {
            if (it.isNotEmpty()) {
                val collageArr = gson.fromJson<List<CollageInfo>>(
                    it,
                    object : TypeToken<List<CollageInfo>>() {}.type
                ) as List<CollageInfo>
                collageList.addAll(collageArr)
            }
        }

        root.optString(KEY_TRACK).also {
            if (it.isNotEmpty()) {
                val trackArr = gson.fromJson<List<TrackInfo>>(
                    it,
                    object : TypeToken<List<TrackInfo>>() {}.type
                ) as List<TrackInfo>
                trackInfo.addAll(trackArr)
            }
        }

        root.optString(KEY_PARTICLE).also {
            if (it.isNotEmpty()) {
                particleInfo = gson.fromJson<ParticleInfo>(
                    it,
                    object : TypeToken<ParticleInfo>() {}.type
                )
            }
        }
    }

    /**
     * VERSION_NEW names the current version, "3". KEY_UPLOAD_TIME maps to "updateTime", and tracks
     * are stored under the "flowEffect" key.
     */
    companion object {
        private const val VERSION_1 = "1"
        private const val VERSION_1_1 = "1.1"

        const val VERSION_2 = "2"
        private const val VERSION_3 = "3"
        const val VERSION_NEW = VERSION_3

        private const val KEY_VER = "ver"
        private const val KEY_NAME = "name"
        private const val KEY_CREATE_TIME = "createTime"
        private const val KEY_UPLOAD_TIME = "updateTime"
        private const val KEY_AUTHOR = "author"
        private const val KEY_ASP = "asp"
        const val CLOUD_DRAFT = "cloudDraft"

        private const val KEY_MEDIA = "media"
        private const val KEY_FILTER = "filter"
        private const val KEY_EFFECT = "effect"
        private const val KEY_TONING = "toning"
        private const val KEY_STICKER = "stickers"
        private const val KEY_SUBTITLE = "subtitles"
        private const val KEY_SUBTITLE_TEMPLATE = "subtitleTemplates"
        private const val KEY_MUSIC = "music"
        private const val KEY_MOSAIC = "mosaics"
        private const val KEY_COLLAGE = "collages"
        private const val KEY_TRACK = "flowEffect"
        private const val KEY_PARTICLE = "particle"
        private const val KEY_DRAFT_INFO = "draftInfo"
        private const val KEY_FILTER_LIQUIFY = "filterLiquify"

        @Throws(InvalidArgumentException::class, JSONException::class)
        fun readJson(draft: ProjectDraft, rootPath: String, json: JSONObject) {
            json.optJSONObject(KEY_MEDIA)?.let {
                draft.mediaInfo = MediaInfo.readTemplateJson(rootPath, it)
            }

            draft.asp = if (json.has(KEY_ASP)) {
                json.optDouble(KEY_ASP).toFloat()
            } else {
                draft.mediaInfo.mediaObject?.let {
                    if (it.clipRectF.isEmpty)
                        it.width * 1f / it.height
                    else
                        it.clipRectF.width() / it.clipRectF.height()
                } ?: 1f
            }

            // The cover goes into draft.localpath, which can differ from rootPath. If cover.jpg is
            // missing there, the main media file is copied to that name.
            draft.mediaInfo.mediaObject?.let {
                val hcCover =
                    CachePathManager.joinPath(draft.draft.localpath, "cover.jpg")
                if (hcCover != null) {
                    if (fileNotExists(hcCover))
                        FileUtils.syncCopyFile(File(it.mediaPath), File(hcCover), null)
                }
            }

            // Each track read sets the shared liquify speed, so the last track wins: speeds 1.0
            // then 2.0 leave 2.0. Array entries that are not objects, and tracks whose reader
            // returns null, are skipped.
            json.optJSONArray(KEY_TRACK)?.let { trackArr ->
                for (i in 0 until trackArr.length()) {
                    trackArr.optJSONObject(i)?.let { item ->
                        TrackInfo.readTemplateJson(rootPath, item)?.let { info ->
                            draft.trackInfo.add(info)
                            draft.filterLiquifyInfo.speed = info.speed
                        }
                    }
                }
            }

            json.optJSONObject(KEY_FILTER)?.let {
                draft.filterInfo = FilterInfo.readTemplateJson(rootPath, it)
            }

            json.optJSONObject(KEY_EFFECT)?.let {
                draft.effectInfo = EffectInfo.readTemplateJson(rootPath, it)
            }

            json.optJSONObject(KEY_TONING)?.let {
                draft.toningInfo = ToningInfo.readTemplateJson(it)
            }

            json.optJSONArray(KEY_STICKER)?.let { stickerArr ->
                for (i in 0 until stickerArr.length()) {
                    stickerArr.optJSONObject(i)?.let { item ->
                        StickerInfo.readTemplateJson(rootPath, item)?.let { info ->
                            draft.stickerList.add(info)
                        }
                    }
                }
            }

            json.optJSONArray(KEY_SUBTITLE)?.let { subtitleArr ->
                for (i in 0 until subtitleArr.length()) {
                    subtitleArr.optJSONObject(i)?.let { item ->
                        SubtitleInfo.readTemplateJson(rootPath, draft.asp, item)?.let { info ->
                            draft.subtitleList.add(info)
                        }
                    }
                }
            }

            json.optJSONArray(KEY_SUBTITLE_TEMPLATE)?.let { subtitleArr ->
                for (i in 0 until subtitleArr.length()) {
                    subtitleArr.optJSONObject(i)?.let { item ->
                        SubtitleExtInfo.readTemplateJson(rootPath, draft.asp, item)?.let { info ->
                            draft.subtitleTemplateList.add(info)
                        }
                    }
                }
            }

            json.optJSONArray(KEY_MUSIC)?.let { musicArr ->
                for (i in 0 until musicArr.length()) {
                    musicArr.optJSONObject(i)?.let { item ->
                        MusicInfo.readTemplateJson(rootPath, item)?.let { info ->
                            draft.musicList.add(info)
                        }
                    }
                }
            }

            // The mosaic reader's result is added without a null check, unlike the other list
            // readers.
            json.optJSONArray(KEY_MOSAIC)?.let { mosaicArr ->
                for (i in 0 until mosaicArr.length()) {
                    mosaicArr.optJSONObject(i)?.let { item ->
                        val info = MosaicInfo.readTemplateJson(rootPath, item)
                        draft.mosaicList.add(info)
                    }
                }
            }

            json.optJSONArray(KEY_COLLAGE)?.let { collageArr ->
                for (i in 0 until collageArr.length()) {
                    collageArr.optJSONObject(i)?.let { item ->
                        CollageInfo.readTemplateJson(rootPath, item)?.let { info ->
                            draft.collageList.add(info)
                        }
                    }
                }
            }

            // Particles get the main media path so their reader can refer to the base media.
            json.optJSONObject(KEY_PARTICLE)?.let {
                draft.particleInfo = ParticleInfo.readTemplateJson(
                    rootPath,
                    it,
                    draft.mediaInfo.mediaObject?.mediaPath
                )
            }
        }

        @Throws(InvalidArgumentException::class, JSONException::class)
        suspend fun recoverDraftJson(localPath: String): ProjectDraft {
            return suspendCancellableCoroutine { continuation ->
                // 从 文件中解析
                val cachePath = CachePathManager.createDraftFile(MediaUtils.randomToken())
                if (cachePath != null) {
                    FileUtils.syncCopyFolder(File(localPath), File(cachePath), null)
                    // The config may sit in a subfolder of the copy, so its parent directory
                    // becomes the root for relative asset paths. The Draft itself keeps cachePath
                    // as its localpath.
                    val draftDir = CachePathManager.getParentDir(cachePath, "config.json")
                    val config = CachePathManager.readTxt(draftDir, "config.json")
                    if (draftDir != null && config != null && !TextUtils.isEmpty(config)) {
                        // The root object is read directly by readJson, with no draftInfo wrapper,
                        // which is the layout toTemplateJson writes.
                        val root = JSONObject(config)
                        val ver = root.optString(KEY_VER)
                        val name = root.optString(KEY_NAME)
                        val createTime = root.optLong(KEY_CREATE_TIME)
                        val uploadTime = root.optLong(KEY_UPLOAD_TIME)
                        val author = root.optString(KEY_AUTHOR)

                        val newDraft =
                            ProjectDraft(
                                Draft(
                                    ver,
                                    name,
                                    cachePath, createTime, uploadTime, author
                                )
                            )
                        // 恢复后统一升级成 2
                        newDraft.draft.ver = VERSION_2
                        // The loaded draft is marked as a cloud draft and, on the line before,
                        // forced to version "2". Later saves therefore use the structured route.
                        newDraft.isCloudDraft = true
                        readJson(newDraft, draftDir, root)
                        continuation.resume(newDraft)
                    } else {
                        continuation.resumeWithException(ErrorResult("Parsing failed"))
                    }
                } else {
                    continuation.resumeWithException(ErrorResult("Parsing failed"))
                }
            }
        }
    }
}
