/*
 * Restores a saved project draft into the video engine and converts between stored integer indices
 * and engine enum types. firstRestore walks the draft's media, stickers, subtitles, tracks,
 * collage items and particles, binding captions to the given VirtualVideo and view. When the draft
 * has tracks, it rebuilds a liquify mask through restoreLiquifyInfoMask before calling
 * DataManager.uploadEffect. The index lookups share three maps in this object that are filled on
 * first use. The file helpers copy a file or folder and find the folder that holds config.json.
 */
package com.dalrivio.veflow.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.alvaza.BaseVirtual
import com.alvaza.BaseVirtualView
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.DewatermarkObject
import com.alvaza.models.EffectType
import com.alvaza.models.MusicFilterType
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.manager.DataManager
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.widget.ParticleView
import com.dalrivio.veflow.widget.flowpath.DrawFixedTrack
import com.dalrivio.veflow.widget.flowpath.DrawRailingTrack
import com.dalrivio.veflow.widget.flowpath.FlowPathView.FlowMode
import java.io.File

object TemplateHelper {
    /**
     * Maps stored indices 0 to 8 to EffectType values. Filled on the first call to getEffectIndex
     * or getEffectType, whichever comes first.
     */
    private val sEffectType = HashMap<Int, EffectType>()
    /**
     * Maps stored index to a MusicFilterType ordinal, not the enum itself. Keys are 1 to 4 and 6
     * to 14; there is no key 0 or 5, so both audio lookups fall back to 0 for those.
     */
    private val sAudioFilterType = HashMap<Int, Int>()
    /**
     * Filled only by getMosaicsIndex; getMosaicsType uses its own when with the same pairs.
     */
    private val sMosaicsType = HashMap<Int, DewatermarkObject.Type>()
    /**
     * Folder names of the kind mkDir takes as its dir argument.
     */
    const val DIR_ANIM: String = "Anim"
    const val DIR_STICKER: String = "Sticker"
    const val DIR_SUBTITLE: String = "Subtitle"
    const val DIR_MEDIA: String = "Media"
    const val DIR_FILTER: String = "Filter"
    const val DIR_EFFECT: String = "Effect"
    const val DIR_MASK: String = "Mask"
    const val DIR_MUSIC: String = "Music"
    const val DIR_PARTICLE: String = "Particle"
    const val DIR_TRACK: String = "Track"

    /**
     * 初始化项目信息：媒体动画、贴纸、字幕、轨道、拼图蒙版、粒子
     *
     * @param draft 项目草稿
     */
    fun firstRestore(
        context: Context,
        draft: ProjectDraft,
        video: VirtualVideo,
        videoView: VirtualVideoView
    ) {
        draft.mediaInfo.refreshAnim()
        // 初始化贴纸动画
        for (tem in draft.stickerList) {
            tem.refreshAnim()
        }
        // 刷新字幕
        for (temT in draft.subtitleList) {
            // Each caption is bound to this video and view first, so that registeredCaption and
            // refresh below act on the current playback objects.
            temT.captionExtObject.setVirtualVideo(
                video as BaseVirtual?,
                videoView as BaseVirtualView?
            )
            // fontSize is a Boolean flag here. Only when it is true is a plain subtitle registered
            // and refreshed with (false, true); otherwise only its animation is refreshed.
            if (temT.fontSize) {
                temT.registeredCaption()
                temT.captionExtObject.refresh(false, true)
            }
            // 刷新动画
            temT.refreshAnim()
        }
        for (temT in draft.subtitleTemplateList) {
            temT.captionExtObject.setVirtualVideo(
                video as BaseVirtual?,
                videoView as BaseVirtualView?
            )
            // Template subtitles always get a refresh: (false, true) after registration when
            // flagged, otherwise (true, false) without registration.
            if (temT.fontSize) {
                temT.registeredCaption()
                temT.captionExtObject.refresh(false, true)
            } else {
                temT.captionExtObject.refresh(true, false)
            }
        }
        // 初始化轨道
        if (draft.trackInfo.size > 0) {
            restoreLiquifyInfoMask(draft)
            DataManager.uploadEffect(video, videoView, draft)
        }
        // 初始化子拼图蒙版
        for (info in draft.collageList) {
            // The self-assignment runs the property's setter again for each collage item; with a
            // plain field it would change nothing.
            info.maskInfo = info.maskInfo
        }

        // 初始化粒子
        val particleInfo = draft.particleInfo
        if (particleInfo != null) {
            // The view is only used to compute points from distance, gravity or center and the
            // sources. The points are copied into the particle before getParticle(draft.duration)
            // is pushed to the video.
            val particleView = ParticleView(context)
            particleView.setInitValue(
                particleInfo.particle.distance,
                particleInfo.particle.gravityOrCenterPoint,
                particleInfo.sourceList
            )
            particleInfo.particle.pointList = particleView.pointFList
            video.updateParticle(particleInfo.getParticle(draft.duration))
        }
    }

    /**
     * Rebuilds the liquify mask from the draft's tracks, saves it as a PNG, then hands each track
     * and any railing points to the liquify object. The previous mask file is swapped out for the
     * new one.
     */
    fun restoreLiquifyInfoMask(draft: ProjectDraft) {
        // 恢复液化蒙版
        val filterLiquifyInfo = draft.filterLiquifyInfo
        val videoWidth: Int
        val videoHeight: Int
        // The long side is always 640 px. For example, asp 1.778 gives 640 x 360, and asp 0.5
        // gives 320 x 640. An asp of exactly 1 takes the else branch, giving 640 x 640.
        if (draft.asp > 1f) {
            // 横屏：宽度定640px，根据比例计算高
            videoWidth = 640
            videoHeight = (640 / draft.asp).toInt()
        } else {
            // 竖屏：高度定640px，根据比例计算宽
            videoWidth = (640 * draft.asp).toInt()
            videoHeight = 640
        }
        filterLiquifyInfo.init(videoWidth, videoHeight)

        // 绘制蒙版
        val maskPath = FlowPathUtils.getLiquifyMaskPath(
            "mask_" + draft.draft.id + "_" + CommonUtils.getRandomId() + ".png"
        )

        val bitmap = Bitmap.createBitmap(
            videoWidth,
            videoHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // The mask starts fully black; tracks paint their regions on top.
        canvas.drawColor(Color.BLACK)

        val width = videoWidth.toFloat()
        val height = videoHeight.toFloat()

        // Non-fixed tracks draw into an offscreen layer that is merged back at restoreToCount.
        // Fixed tracks are held back and drawn afterwards directly on the canvas, so they land on
        // top of the merged layer.
        val count = canvas.saveLayer(0f, 0f, width, height, null)
        // 固定轨迹在图层恢复后再绘制
        val map = ArrayList<DrawFixedTrack>()
        for (drawTrackInfo in draft.trackInfo) {
            val track = drawTrackInfo.drawTrack
            if (track != null) {
                if (track is DrawFixedTrack) {
                    map.add(track)
                    continue
                } else {
                    track.drawMask(canvas, width, height)
                }
            }
        }
        canvas.restoreToCount(count)
        for (track in map) {
            track.drawMask(canvas, width, height)
        }

        // The mask is scaled to the size it already has. Both bitmaps are recycled after saving,
        // but their width and height are still read below for setSize and getRailing.
        val newBitmap = CommonUtils.scaleBitmap(bitmap, videoWidth, videoHeight)
        BitmapUtils.saveBitmapToFile(newBitmap, true, 100, maskPath)
        newBitmap.recycle()
        bitmap.recycle()
        // 设置液化尺寸
        filterLiquifyInfo.liquify
            ?.setSize(newBitmap.width, newBitmap.height)

        // 设置轨迹
        for (drawTrackInfo in draft.trackInfo) {
            val track = drawTrackInfo.drawTrack
            if (track != null) {
                if (track is DrawRailingTrack) {
                    val railRoadPoint =
                        track.getRailing(newBitmap.width, newBitmap.height)
                    if (railRoadPoint != null && railRoadPoint.size > 0) {
                        filterLiquifyInfo.liquify
                            ?.appendRailing(railRoadPoint)
                    }
                }
                filterLiquifyInfo.liquify?.let { track.startTrack(it) }
            }
        }
        // Deletes the previous mask file before the new path replaces it.
        filterLiquifyInfo.liquify?.maskImagePath?.let { FileUtils.deleteAll(it) }
        filterLiquifyInfo.liquify?.maskImagePath = maskPath
    }

    /**
     * 复制文件或目录到新位置
     *
     * @param fileOld 源文件或目录
     * @param fileNew 目标文件或目录
     * @return 源文件不存在时返回false
     */
    fun moveFile(fileOld: File, fileNew: File): Boolean {
        // Copies without removing the source. The result comes from the onEnd callback; if the
        // copy never calls onEnd, true is returned. A missing source gives false.
        var isSuccess = true
        if (fileOld.exists()) {
            if (fileOld.isDirectory) {
                // Only the folder branch prepares the destination path before copying.
                FlowPathUtils.checkPath(fileNew, true)
                FileUtils.syncCopyFolder(
                    fileOld,
                    fileNew,
                    object : FileUtils.IExport2 {
                        override fun onProgress(progress: Int) {
                        }

                        override fun onEnd(success: Boolean) {
                            isSuccess = success
                        }
                    }
                )
            } else {
                FileUtils.syncCopyFile(
                    fileOld,
                    fileNew,
                    object : FileUtils.IExport2 {
                        override fun onProgress(progress: Int) {
                        }

                        override fun onEnd(success: Boolean) {
                            isSuccess = success
                        }
                    }
                )
            }
        } else {
            isSuccess = false
        }
        return isSuccess
    }

    /**
     * Creates, if needed, the folder dir under localPath through FlowPathUtils.checkPath.
     */
    fun mkDir(localPath: String, dir: String) {
        val file = File(localPath, dir)
        FlowPathUtils.checkPath(file, true)
    }

    /**
     * Returns dir itself if it holds config.json. Otherwise it returns the first direct subfolder
     * that holds one, in listFiles order, which is not sorted. It returns null if none match or if
     * dir cannot be listed.
     */
    fun getConfigPath(dir: String): String? {
        if (FileUtils.isExist(FlowPathUtils.getFilePath(dir, "config.json"))) {
            return dir
        }
        // 查找标识文件目录
        val files = File(dir).listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                    if (FileUtils.isExist(FlowPathUtils.getFilePath(File(file, "config.json")))) {
                        return FlowPathUtils.getFilePath(file)

                    }
                }
            }
        }

        return null
    }

    /**
     * Reverse lookup by value. Null and any type not in the map both give 0, the same index as
     * NONE.
     */
    fun getEffectIndex(type: EffectType?): Int {
        if (type == null) {
            return 0
        }
        if (sEffectType.size <= 0) {
            sEffectType.put(0, EffectType.NONE)
            sEffectType.put(1, EffectType.TREMBLE)
            sEffectType.put(2, EffectType.AWAKENE)
            sEffectType.put(3, EffectType.GAUSSIAN_BLUR)
            sEffectType.put(4, EffectType.HEARTBEAT)
            sEffectType.put(5, EffectType.SPOTLIGHT)
            sEffectType.put(6, EffectType.SLOW)
            sEffectType.put(7, EffectType.REPEAT)
            sEffectType.put(8, EffectType.REVERSE)
        }
        for ((key, value) in sEffectType) {
            if (value == type) {
                return key
            }
        }
        return 0
    }

    /**
     * Any index outside 0 to 8 gives NONE, so a null result never comes from this code.
     */
    fun getEffectType(index: Int): EffectType? {
        if (sEffectType.size <= 0) {
            sEffectType.put(0, EffectType.NONE)
            sEffectType.put(1, EffectType.TREMBLE)
            sEffectType.put(2, EffectType.AWAKENE)
            sEffectType.put(3, EffectType.GAUSSIAN_BLUR)
            sEffectType.put(4, EffectType.HEARTBEAT)
            sEffectType.put(5, EffectType.SPOTLIGHT)
            sEffectType.put(6, EffectType.SLOW)
            sEffectType.put(7, EffectType.REPEAT)
            sEffectType.put(8, EffectType.REVERSE)
        }
        for ((key, value) in sEffectType) {
            if (key == index) {
                return value
            }
        }
        return EffectType.NONE
    }

    /**
     * 音频滤镜类型转索引
     */
    fun getAudioIndex(musicFilterType: MusicFilterType?): Int {
        // Matches the filter's ordinal against the map values. For example, MUSIC_FILTER_ECHO
        // gives 6. Null or an unmapped filter gives 0.
        if (musicFilterType != null) {
            val index = musicFilterType.ordinal
            if (sAudioFilterType.size <= 0) {
                sAudioFilterType.put(
                    1,
                    MusicFilterType.MUSIC_FILTER_BOY.ordinal
                )
                sAudioFilterType.put(
                    2,
                    MusicFilterType.MUSIC_FILTER_GIRL.ordinal
                )
                sAudioFilterType.put(3, MusicFilterType.MUSIC_FILTER_MONSTER.ordinal)
                sAudioFilterType.put(4, MusicFilterType.MUSIC_FILTER_CARTOON.ordinal)
                sAudioFilterType.put(
                    6, MusicFilterType.MUSIC_FILTER_ECHO.ordinal
                )
                sAudioFilterType.put(7, MusicFilterType.MUSIC_FILTER_REVERB.ordinal)
                sAudioFilterType.put(
                    8, MusicFilterType.MUSIC_FILTER_ROOM.ordinal
                )
                sAudioFilterType.put(
                    9, MusicFilterType.MUSIC_FILTER_DANCE.ordinal
                )
                sAudioFilterType.put(
                    10, MusicFilterType.MUSIC_FILTER_KTV.ordinal
                )
                sAudioFilterType.put(
                    11, MusicFilterType.MUSIC_FILTER_FACTORY.ordinal
                )
                sAudioFilterType.put(
                    12, MusicFilterType.MUSIC_FILTER_ARENA.ordinal
                )
                sAudioFilterType.put(
                    13, MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal
                )
                sAudioFilterType.put(
                    14, MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal
                )
            }
            for ((key, value) in sAudioFilterType) {
                if (value == index) {
                    return key
                }
            }
        }
        return 0
    }

    /**
     * Returns an ordinal, not the enum. Index 0, 5, negatives and values above 14 all give 0,
     * which is also the ordinal of the first MusicFilterType constant.
     */
    fun getAudioFilterType(index: Int): Int {
        if (sAudioFilterType.size <= 0) {
            sAudioFilterType.put(
                1,
                MusicFilterType.MUSIC_FILTER_BOY.ordinal
            )
            sAudioFilterType.put(
                2,
                MusicFilterType.MUSIC_FILTER_GIRL.ordinal
            )
            sAudioFilterType.put(3, MusicFilterType.MUSIC_FILTER_MONSTER.ordinal)
            sAudioFilterType.put(4, MusicFilterType.MUSIC_FILTER_CARTOON.ordinal)
            sAudioFilterType.put(
                6, MusicFilterType.MUSIC_FILTER_ECHO.ordinal
            )
            sAudioFilterType.put(7, MusicFilterType.MUSIC_FILTER_REVERB.ordinal)
            sAudioFilterType.put(
                8, MusicFilterType.MUSIC_FILTER_ROOM.ordinal
            )
            sAudioFilterType.put(
                9, MusicFilterType.MUSIC_FILTER_DANCE.ordinal
            )
            sAudioFilterType.put(
                10, MusicFilterType.MUSIC_FILTER_KTV.ordinal
            )
            sAudioFilterType.put(
                11, MusicFilterType.MUSIC_FILTER_FACTORY.ordinal
            )
            sAudioFilterType.put(
                12, MusicFilterType.MUSIC_FILTER_ARENA.ordinal
            )
            sAudioFilterType.put(
                13, MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal
            )
            sAudioFilterType.put(
                14, MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal
            )
        }
        for ((key, value) in sAudioFilterType) {
            if (key == index) {
                return value
            }
        }
        return 0
    }

    /**
     * mosaic gives 0, blur gives 1 and watermark gives 2; any other type gives 0.
     */
    fun getMosaicsIndex(type: DewatermarkObject.Type): Int {
        if (sMosaicsType.size <= 0) {
            sMosaicsType[0] = DewatermarkObject.Type.mosaic
            sMosaicsType[1] = DewatermarkObject.Type.blur
            sMosaicsType[2] = DewatermarkObject.Type.watermark
        }
        for ((key, value) in sMosaicsType) {
            if (value == type) {
                return key
            }
        }
        return 0
    }

    fun getMosaicsType(index: Int): DewatermarkObject.Type? {
        // Any index other than 1 or 2, including negatives, gives mosaic, so a null result never
        // comes from this code.
        when (index) {
            1 -> return DewatermarkObject.Type.blur
            2 -> return DewatermarkObject.Type.watermark
            else -> return DewatermarkObject.Type.mosaic
        }
    }

    /**
     * 轨迹类型
     * @param mode
     * FlowPathView.FlowMode.SPORTS          0
     * FlowPathView.FlowMode.RAILING         1
     * FlowPathView.FlowMode.FIXED           2
     * FlowPathView.FlowMode.FREEZE          2
     * FlowPathView.FlowMode.THAW            2
     * FlowPathView.FlowMode.DEFAULT/ERASE/SPEED -1
     * @return 轨迹类型值
     */
    fun getTrack2Flow(mode: FlowMode): Int {
        // The when has no else, so adding a FlowMode constant stops this from compiling until it
        // is mapped. FIXED, FREEZE and THAW all give 2, which getFlow2Track turns back into FREEZE
        // or THAW, never FIXED.
        return when (mode) {
            FlowMode.SPORTS -> 0
            FlowMode.RAILING -> 1
            FlowMode.FIXED, FlowMode.FREEZE, FlowMode.THAW -> 2
            FlowMode.DEFAULT, FlowMode.ERASE, FlowMode.SPEED -> -1
        }
    }

    /**
     * 轨迹类型
     * @param type
     * 0   FlowPathView.FlowMode.SPORTS（擦除时 ERASE）
     * 1   FlowPathView.FlowMode.RAILING
     * 2   FlowPathView.FlowMode.FREEZE（擦除时 THAW）
     * 其他 FlowPathView.FlowMode.DEFAULT
     * @return 对应的轨迹模式
     */
    fun getFlow2Track(type: Int, erase: Boolean = false): FlowMode {
        // erase only affects types 0 and 2; type 1 is always RAILING, and any other type gives
        // DEFAULT.
        return when (type) {
            0 -> if (erase)
                FlowMode.ERASE
            else FlowMode.SPORTS

            1 -> FlowMode.RAILING

            2 -> if (erase)
                FlowMode.THAW
            else FlowMode.FREEZE

            else -> FlowMode.DEFAULT
        }
    }
}
