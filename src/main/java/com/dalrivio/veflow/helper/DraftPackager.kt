/*
 * Turns a saved draft into a shareable zip with a cover image, and restores such a zip into a new
 * local draft record. For packaging, generateWebpCover loads the draft, drops some music items,
 * re-exports the rest, renders a short preview as the cover, then hands everything to
 * packageDraft. The preview and the music exports wrap VirtualVideo's listener-based export in
 * suspendCancellableCoroutine, releasing the VirtualVideo when the export ends. Results reach
 * callers through callbacks, and restoreDraftPackage always invokes its callbacks on
 * Dispatchers.Main.
 */
package com.dalrivio.veflow.helper

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import app.effect.listener.RenderListener
import app.effect.manager.FaceEffectManager
import app.media.fileNotExists
import com.alvaza.BaseVirtual
import com.alvaza.CoreHelper
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.listener.ExportListener
import com.alvaza.models.VideoConfig
import com.dalrivio.veflow.apply.TimelineApplier
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList

object DraftPackager {

    /**
     * Returns one Boolean per music, in input order. The flowOn moves the re-export map onto
     * Dispatchers.IO while toList collects in this context.
     */
    internal suspend fun filterMusicList(musics: List<MusicInfo>) = withContext(Dispatchers.Default){

        // Items are emitted one at a time, so each export finishes before the next music is
        // processed.
        flow { musics.forEach { emit(it) } }
            .map {
                // 逐个重新导出音乐
                exportMusicToAudio(it)
            }.flowOn(Dispatchers.IO)
            .toList()
    }

    internal suspend fun exportVideoPreview(context: Context, projectDraft: ProjectDraft, outputPath: String): Boolean = suspendCancellableCoroutine { task ->
        val config = VideoConfig()
        // The 360 is passed with the draft's asp value, so the preview's shape follows the draft's
        // aspect setting.
        config.setAspectRatio(360, projectDraft.asp)
        config.setExportQuality(92)
        config.setBackgroundColor(Color.BLACK)

        val virtualVideo = VirtualVideo()
        // This sets duration on the caller's draft while the timeline is applied, so the preview
        // covers only 5 seconds of the timeline.
        val originalDuration = projectDraft.duration
        projectDraft.duration = 5f
        TimelineApplier.applyFullDraft(virtualVideo, projectDraft)
        projectDraft.duration = originalDuration
        // Returns false without exporting only when the face effect could not be created and the
        // draft has skyInfo. A draft without skyInfo is still exported even if the effect failed.
        if(!exportMediaObject(projectDraft) && projectDraft.mediaInfo.skyInfo != null) {
            virtualVideo.release()
            task.resume(false)
        } else {
            virtualVideo.export(context, outputPath, config, object : ExportListener {
                override fun onExportStart() {}

                override fun onExporting(current: Int, max: Int): Boolean {
                    return true
                }

                override fun onExportEnd(result: Int, errorCode: Int, msg: String) {
                    virtualVideo.release()
                    // Any result at or above RESULT_SUCCESS counts as success; the VirtualVideo is
                    // released before resuming, whatever the outcome.
                    task.resume(result >= BaseVirtual.RESULT_SUCCESS)
                }
            })
        }
    }

    internal suspend fun generateCover(context: Context, projectDraft: ProjectDraft) = withContext(Dispatchers.Main){
        // The same hashCode gives the same file name, so a cover already present at that path is
        // reused without exporting again.
        val fileName = "${projectDraft.hashCode()}.webp"
        val outputPath = CachePathManager.getTempPath(fileName)?:return@withContext null
        val result = if (fileNotExists(outputPath)) exportVideoPreview(context, projectDraft, outputPath) else true
        //封面
        outputPath.takeIf { result }
    }

    internal suspend fun packageDraft(draft: ProjectDraft, tempPath: String, coverPath: String, callback: PackageCallback)  {
        // saveTemplate returns null on success and a reason string on failure, which is passed
        // straight to the callback.
        val failReason = draft.saveTemplate(tempPath)
        if(failReason != null) {
            callback.onFailed(failReason)
        } else {
            try {
                val zipPath = CachePathManager.getDownloadPath(tempPath) + ".zip"
                val localCoverPath = CachePathManager.joinPath(tempPath, "cover.webp")
                // The cover is moved into tempPath before zipping, so the archive and the returned
                // cover path both point inside the template folder.
                CachePathManager.moveFile(coverPath, localCoverPath)
                FileUtils.zip(tempPath, zipPath,".nomedia", "file.zip", "cover.webp", "cover.jpg")
                val coverLocalPath = localCoverPath
                // When the joined cover path is null, both the zip and the template folder are
                // deleted before failure is reported.
                if(coverLocalPath != null) {
                    callback.onSuccess(zipPath, coverLocalPath)
                } else {
                    FileUtils.deleteAll(zipPath)
                    FileUtils.deleteAll(tempPath)
                    callback.onFailed("cover is null")
                }
            } catch (e: IOException) {
                FileUtils.deleteAll(tempPath)
                callback.onFailed("zip failed")
            }
        }
    }

    suspend fun restoreDraftPackage(rawZipPath:String, draftCacheDir: String, ubid: String, onRestored: (Long) -> Unit, onFailure: (String) -> Unit) {
        // Clearing the folder first means the unzip starts empty, so files from an earlier restore
        // cannot mix with this package.
        FileUtils.deleteAll(draftCacheDir)
        try {
            FileUtils.unzip(rawZipPath, draftCacheDir)
        } catch (e: IOException) {
            withContext(Dispatchers.Main) { onFailure(e.toString()) }
            return
        }


        try {
            val projectDraft:ProjectDraft = ProjectDraft.recoverDraftJson(draftCacheDir)

            // The restored draft is re-owned by the current SDK user and bound to ubid. updateTime
            // and cloudTime each read the clock separately, so they may differ by a millisecond.
            projectDraft.draft.author = FlowSdkInit.flowConfig.uuid
            projectDraft.draft.cloudId = ubid
            projectDraft.draft.updateTime = System.currentTimeMillis()
            projectDraft.draft.cloudTime = System.currentTimeMillis()
            projectDraft.saveDraftJson()
            val draft = projectDraft.draft

            // Only an id above zero counts as a successful insert; zero or a negative value is
            // reported as "insert failed".
            val draftId = FlowSdkInit.insertDraft(draft)
            withContext(Dispatchers.Main) {
                if(draftId > 0) onRestored(draftId) else onFailure("insert failed")
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                onFailure(e.message?:e.toString())
            }
        }
    }

    /**
     * Receives the outcome of packageDraft; onSuccess gets the zip path first, then the cover path
     * inside the template folder.
     */
    interface PackageCallback {
        fun onSuccess(finalZipPath: String, finalCoverPath: String)
        fun onFailed(reason: String)
    }


    suspend fun generateWebpCover(context: Context, it: Draft,  onSuccessCallback: (sucZip:String, sucCover:String) -> Unit, onFailureCallback: (String) -> Unit) {
        val draftJson = ProjectDraft(it)
        draftJson.recoverDraftJson()
        // With no template path, this reports a failure and returns.
        val tempPath = CachePathManager.getTemplatePath(draftJson.draft.name, draftJson.draft.updateTime)?: run {
            onFailureCallback("template path is null")
            return
        }

        val musicList = mutableListOf<MusicInfo>()
        // An item is skipped only when its mime type is non-empty, contains "audio", and the
        // Draft's name contains "mp4" in any case. For example, an audio item in a draft named
        // "Trip.MP4" is dropped. Items with an empty mime type are always kept.
        for (item in draftJson.musicList) {
            val mimeType = CoreHelper.getMimeType(item.localPath)
            if(!TextUtils.isEmpty(mimeType)) {
                 if(mimeType.contains("audio") && !TextUtils.isEmpty(it.name) && it.name.lowercase(Locale.ROOT).contains("mp4")) {
                    continue
                }
            }
            musicList.add(item)
        }

        // Music items are re-exported before the cover is made, and each item's localPath may be
        // replaced in place.
        filterMusicList(musicList)
        // Inside let, it is the cover path, not the Draft parameter. A null cover leads to the
        // "Failed to generate webp cover" failure.
        generateCover(context, draftJson)?.let {
            packageDraft(draftJson, tempPath, it, object: PackageCallback{
                override fun onSuccess(zipPath: String, coverPath: String) {
                    onSuccessCallback(zipPath, coverPath)
                }

                override fun onFailed(reason: String) {
                    onFailureCallback(reason)
                }

            })
        } ?: onFailureCallback("Failed to generate webp cover")

    }

    private fun exportMediaObject(projectDraft: ProjectDraft): Boolean {
        // Old draw listeners are cleared first, so at most one listener from this call stays
        // registered.
        FaceEffectManager.clearDrawListeners()

        val createEffect = FaceEffectManager.createEffect()
        if (createEffect != null) {
            projectDraft.mediaInfo.mediaObject?.let {mediaObject ->
                FaceEffectManager.addDrawListener(
                    mediaObject,
                    projectDraft.mediaInfo.skyInfo != null,
                    createEffect,
                    object : RenderListener{
                        override fun onError(code: Int, msg: String) {

                        }

                        override fun onReady() {

                        }
                    }
                )
            }
            // Returns true whenever the effect was created, even if mediaObject is null and no
            // listener was added.
            return true
        }

        return false

    }

    // 重新导出音乐, 成功后替换本地路径
    internal suspend fun exportMusicToAudio(musicInfo: MusicInfo): Boolean = suspendCancellableCoroutine { task ->
        val virtualVideo = VirtualVideo()
        // Music that VirtualVideo rejects still resumes with true, and its localPath is left
        // unchanged.
        try {
            virtualVideo.addMusic(musicInfo.getMusic(0.0F))
        } catch (_: InvalidArgumentException) {
            virtualVideo.release()
            task.resume(true)
            return@suspendCancellableCoroutine
        }
        // localPath must be non-null here; the output path is derived from it.
        val outputPath = CachePathManager.getMusicPath(musicInfo.localPath!!)
        val config = VideoConfig()
        config.setAudioEncodingParameters(2, 44100, 128000)
        virtualVideo.export(
            FlowSdkInit.context,
            outputPath,
            config,
            object : ExportListener {
                override fun onExportStart() {
                }

                override fun onExporting(current: Int, max: Int): Boolean {
                    return true
                }

                override fun onExportEnd(result: Int, errorCode: Int, msg: String) {
                    virtualVideo.release()
                    // localPath is replaced only when the export reports success, yet the
                    // coroutine resumes with true in both cases.
                    if (result >= BaseVirtual.RESULT_SUCCESS)
                        musicInfo.localPath = outputPath
                    task.resume(true)
                }
            }
        )
    }
}
