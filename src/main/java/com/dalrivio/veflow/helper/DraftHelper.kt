/*
 * Restores a saved ProjectDraft onto a live VirtualVideo and its view, and converts between stored
 * integer ids and editor enums for audio filters, dewatermark types and flow-path modes.
 * applyDraft walks the draft's parts in turn (media and sticker animations, subtitles, subtitle
 * templates, track effects, collages, particles), binding each caption to the video and view
 * before refreshing it. When tracks exist it rebuilds the mask through applyTrackMask before
 * handing the draft to TimelineApplier. The two lookup maps are filled lazily on first use and
 * shared by each pair of getters. The file helpers find a directory holding config.json, recreate
 * a directory and copy files or folders synchronously.
 */
package com.dalrivio.veflow.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import app.media.MediaUtils
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.DewatermarkObject
import com.alvaza.models.MusicFilterType
import com.dalrivio.veflow.apply.TimelineApplier
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.widget.ParticleView
import com.dalrivio.veflow.widget.flowpath.DrawFixedTrack
import com.dalrivio.veflow.widget.flowpath.DrawRailingTrack
import com.dalrivio.veflow.widget.flowpath.FlowPathView
import java.io.File

object DraftHelper {

    /**根据草稿信息，将内容应用到编辑器上*/
    fun applyDraft(
        context: Context,
        draft: ProjectDraft,
        video: VirtualVideo,
        videoView: VirtualVideoView
    ) {
        //动画
        draft.mediaInfo.refreshAnim()

        //贴纸
        draft.stickerList.forEach {
            it.refreshAnim()
        }

        //字幕
        draft.subtitleList.forEach {
            it.captionExtObject.setVirtualVideo(video, videoView)
            // When the fontSize flag is set the caption is registered and refreshed with (false,
            // true); otherwise it only gets the video binding and the animation refresh below.
            if (it.fontSize) {
                it.registeredCaption()
                it.captionExtObject.refresh(false, true)
            }
            it.refreshAnim()
        }

        //字幕模板
        draft.subtitleTemplateList.forEach {
            it.captionExtObject.setVirtualVideo(video, videoView)
            // Unlike plain subtitles, templates without the flag still get a refresh, with the
            // arguments reversed to (true, false), and no animation refresh.
            if (it.fontSize) {
                it.registeredCaption()
                it.captionExtObject.refresh(false, true)
            } else
                it.captionExtObject.refresh(true, false)
        }

        //特效
        if (draft.trackInfo.size > 0) {
            // The mask is rebuilt first, so the draft's liquify info already holds the new mask
            // path and railings when effects are reapplied.
            applyTrackMask(draft)
            TimelineApplier.reapplyEffects(video, videoView, draft)
        }

        //拼贴
        draft.collageList.forEach {
            // Assigning the property to itself runs its setter again for each collage.
            it.maskInfo = it.maskInfo
        }

        //粒子
        draft.particleInfo?.let { info ->
            val particleView = ParticleView(context)
            // A ParticleView is built only to compute the point list from distance, centre point
            // and sources; the points are copied into the particle before the particle, sized to
            // the draft duration, is sent to the video.
            val gravityOrCenterPoint: PointF = info.particle.gravityOrCenterPoint
            particleView.setInitValue(
                info.particle.distance,
                gravityOrCenterPoint,
                info.sourceList
            )
            info.particle.pointList = particleView.pointFList
            video.updateParticle(info.getParticle(draft.duration))
        }
    }

    /*获取音效枚举索引*/
    fun getMusicFilterOrdinal(filterId: Int): Int {
        // The map is filled on the first call from either getter; ids run 1–4 and 6–14, with no 5.
        if (musicFilterMap.size <= 0) {
            musicFilterMap.put(1, MusicFilterType.MUSIC_FILTER_BOY.ordinal)
            musicFilterMap.put(2, MusicFilterType.MUSIC_FILTER_GIRL.ordinal)
            musicFilterMap.put(3, MusicFilterType.MUSIC_FILTER_MONSTER.ordinal)
            musicFilterMap.put(4, MusicFilterType.MUSIC_FILTER_CARTOON.ordinal)
            musicFilterMap.put(6, MusicFilterType.MUSIC_FILTER_ECHO.ordinal)
            musicFilterMap.put(7, MusicFilterType.MUSIC_FILTER_REVERB.ordinal)
            musicFilterMap.put(8, MusicFilterType.MUSIC_FILTER_ROOM.ordinal)
            musicFilterMap.put(9, MusicFilterType.MUSIC_FILTER_DANCE.ordinal)
            musicFilterMap.put(10, MusicFilterType.MUSIC_FILTER_KTV.ordinal)
            musicFilterMap.put(11, MusicFilterType.MUSIC_FILTER_FACTORY.ordinal)
            musicFilterMap.put(12, MusicFilterType.MUSIC_FILTER_ARENA.ordinal)
            musicFilterMap.put(13, MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal)
            musicFilterMap.put(14, MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal)
        }
        // Linear scan by id, e.g. id 7 gives the ordinal of MUSIC_FILTER_REVERB; an unmapped id
        // gives 0.
        musicFilterMap.forEach { (key, value) ->
            if (key == filterId)
                return value
        }
        return 0
    }

    /**
     * Reverse of getMusicFilterOrdinal: finds the id whose stored ordinal matches the given type,
     * e.g. MUSIC_FILTER_KTV gives 10; a null or unmapped type gives 0.
     */
    fun getMusicFilterId(musicFilterType: MusicFilterType?): Int {
        musicFilterType?.let { data ->
            val type = data.ordinal
            if (musicFilterMap.size <= 0) {
                musicFilterMap.put(1, MusicFilterType.MUSIC_FILTER_BOY.ordinal)
                musicFilterMap.put(2, MusicFilterType.MUSIC_FILTER_GIRL.ordinal)
                musicFilterMap.put(3, MusicFilterType.MUSIC_FILTER_MONSTER.ordinal)
                musicFilterMap.put(4, MusicFilterType.MUSIC_FILTER_CARTOON.ordinal)
                musicFilterMap.put(6, MusicFilterType.MUSIC_FILTER_ECHO.ordinal)
                musicFilterMap.put(7, MusicFilterType.MUSIC_FILTER_REVERB.ordinal)
                musicFilterMap.put(8, MusicFilterType.MUSIC_FILTER_ROOM.ordinal)
                musicFilterMap.put(9, MusicFilterType.MUSIC_FILTER_DANCE.ordinal)
                musicFilterMap.put(10, MusicFilterType.MUSIC_FILTER_KTV.ordinal)
                musicFilterMap.put(11, MusicFilterType.MUSIC_FILTER_FACTORY.ordinal)
                musicFilterMap.put(12, MusicFilterType.MUSIC_FILTER_ARENA.ordinal)
                musicFilterMap.put(13, MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal)
                musicFilterMap.put(14, MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal)
            }
            musicFilterMap.forEach { (key, value) ->
                if (type == value)
                    return key
            }
        }
        return 0
    }

    //音效之间的对应关系
    private val musicFilterMap = HashMap<Int, Int>()

    /*获取特效枚举索引*/
    private val dewatermarkMap = HashMap<Int, DewatermarkObject.Type>()

    /**
     * Returns dir itself if it holds config.json, else the first direct subdirectory that does, in
     * listFiles order, searching only one level deep; returns null when nothing matches or dir
     * cannot be listed.
     */
    fun findConfigDir(dir: String): String? {
        if (FileUtils.isExist(CachePathManager.joinPath(dir, "config.json")))
            return dir
        File(dir).listFiles()?.let { files ->
            for (file in files) {
                if (file.isDirectory) {
                    val cfgFile = File(file, "config.json")
                    if (FileUtils.isExist(CachePathManager.toPath(cfgFile)))
                        return CachePathManager.toPath(file)
                }
            }
        }
        return null
    }

    /**
     * Type 0 gives ERASE or SPORTS and 2 gives THAW or FREEZE depending on isErase; 1 gives
     * RAILING and any other value DEFAULT. getFlowModeId maps back, but ERASE and DEFAULT get -1
     * there and FIXED shares id 2.
     */
    fun toFlowMode(type: Int, isErase: Boolean): FlowPathView.FlowMode {
        return when (type) {
            0 -> if (isErase) FlowPathView.FlowMode.ERASE else FlowPathView.FlowMode.SPORTS
            1 -> FlowPathView.FlowMode.RAILING
            2 -> if (isErase) FlowPathView.FlowMode.THAW else FlowPathView.FlowMode.FREEZE
            else -> FlowPathView.FlowMode.DEFAULT
        }
    }

    /**
     * Ids are mosaic 0, blur 1, watermark 2; a type not in the map falls through to 0.
     * toDewatermarkType is the inverse, turning any unknown id into mosaic.
     */
    fun getDewatermarkId(type: DewatermarkObject.Type): Int {
        if (dewatermarkMap.size <= 0) {
            dewatermarkMap.put(0, DewatermarkObject.Type.mosaic)
            dewatermarkMap.put(1, DewatermarkObject.Type.blur)
            dewatermarkMap.put(2, DewatermarkObject.Type.watermark)
        }
        dewatermarkMap.forEach { (key, value) ->
            if (value == type)
                return key
        }
        return 0
    }

    fun toDewatermarkType(type: Int): DewatermarkObject.Type {
        return when (type) {
            1 -> DewatermarkObject.Type.blur
            2 -> DewatermarkObject.Type.watermark
            else -> DewatermarkObject.Type.mosaic
        }
    }

    fun getFlowModeId(mode: FlowPathView.FlowMode): Int {
        return when (mode) {
            FlowPathView.FlowMode.SPORTS -> 0
            FlowPathView.FlowMode.RAILING -> 1
            FlowPathView.FlowMode.FREEZE,
            FlowPathView.FlowMode.THAW,
            FlowPathView.FlowMode.FIXED -> 2
            else -> -1
        }
    }

    /**重建目录*/
    fun recreateDir(localPath: String, dir: String) {
        CachePathManager.ensureDir(File(localPath, dir), true)
    }

    fun copyFileOrFolder(fileOld: File, fileNew: File): Boolean {
        // Starts true and is cleared only by an onError callback; both copies are synchronous, so
        // the value is settled by the time it is returned.
        var result = true
        if (fileOld.exists()) {
            if (fileOld.isDirectory) {
                // The destination directory is prepared before the folder copy; a missing source
                // returns false without touching the destination.
                CachePathManager.ensureDir(fileNew, true)
                FileUtils.syncCopyFolder(fileOld, fileNew, object : FileUtils.IExport2 {
                    override fun onProgress(cur: Int, max: Int): Boolean {
                        return false
                    }

                    override fun onError() {
                        result = false
                    }

                })
            } else {
                FileUtils.syncCopyFile(fileOld, fileNew, object : FileUtils.IExport2 {
                    override fun onProgress(cur: Int, max: Int): Boolean {
                        return false
                    }

                    override fun onError() {
                        result = false
                    }

                })
            }
        } else
            return false
        return result
    }

    /** 用画笔轨迹重新生成mask */
    fun applyTrackMask(draft: ProjectDraft) {
        val liquifyInfo = draft.filterLiquifyInfo
        // The longer side is fixed at 640 and the other follows the aspect ratio: asp 1.78 gives
        // 640×359, asp 0.5 gives 320×640, and asp exactly 1 takes the else branch for 640×640.
        val maxSize = 640
        val viewWidth: Int
        val viewHeight: Int
        if (draft.asp > 1) {
            viewWidth = maxSize
            viewHeight = (maxSize / draft.asp).toInt()
        } else {
            viewHeight = maxSize
            viewWidth = (maxSize * draft.asp).toInt()
        }
        liquifyInfo.init(viewWidth, viewHeight)
        //生成蒙层图
        val filePath = CachePathManager.getTempFile(
            "mask_${draft.draft.id}_" + MediaUtils.randomToken() + ".png"
        )
        val bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Black background first; non-fixed tracks are painted into an offscreen layer that
        // restoreToCount composites onto it, and fixed tracks are drawn afterwards straight on the
        // canvas so they land above every other track.
        canvas.drawColor(Color.BLACK)
        val col = canvas.saveLayer(
            0f, 0f, viewWidth.toFloat(), viewHeight.toFloat(),
            null
        )
        val fixedTrackList = arrayListOf<DrawFixedTrack>()
        draft.trackInfo.forEach {
            it.drawTrack?.run {
                if (this is DrawFixedTrack) {
                    fixedTrackList.add(this)
                } else
                    drawMask(canvas, viewWidth.toFloat(), viewHeight.toFloat())
            }
        }
        canvas.restoreToCount(col)
        fixedTrackList.forEach {
            it.drawMask(canvas, viewWidth.toFloat(), viewHeight.toFloat())
        }
        val scaleBitmap = MediaUtils.scaleBitmap(bitmap, viewWidth, viewHeight)
        BitmapUtils.saveBitmapToFile(scaleBitmap, true, 100, filePath)
        scaleBitmap.recycle()
        bitmap.recycle()
        liquifyInfo.liquify?.setSize(scaleBitmap.width, scaleBitmap.height)
        // Second pass over the tracks: railing tracks add their railing lists, computed for the
        // mask size and only when non-empty, then every track is started on the liquify object;
        // with no liquify object nothing is started.
        draft.trackInfo.forEach {
            it.drawTrack?.let { t ->
                if (t is DrawRailingTrack) {
                    t.getRailing(scaleBitmap.width.toFloat(), scaleBitmap.height.toFloat())?.let { rList ->
                        if (rList.size > 0)
                            liquifyInfo.liquify?.appendRailing(rList)
                    }
                }
                liquifyInfo.liquify?.let { l ->
                    t.startTrack(l)
                }
            }
        }
        // The previous mask file is deleted before the new path is stored, so each liquify keeps
        // only its latest mask on disk.
        liquifyInfo.liquify?.maskImagePath?.let { oldPath ->
            FileUtils.deleteAll(oldPath)
        }
        liquifyInfo.liquify?.maskImagePath = filePath
    }
}
