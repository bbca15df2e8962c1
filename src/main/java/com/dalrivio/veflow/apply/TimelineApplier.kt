/*
 * Writes a ProjectDraft into a VirtualVideo timeline. applyFullDraft adds the scene first and then
 * the effects, particle, stickers, subtitles, subtitle templates, music, mosaics and collages,
 * placing each timed item from 0 to draft.duration. The partial methods each rebuild one category:
 * they call its clear method, re-add it from the draft, then pass the result to a VirtualVideoView
 * through an update call. The sticker and collage methods change a single item and do nothing when
 * that item is null.
 */
package com.dalrivio.veflow.apply

import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.EffectInfo
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.data.CollageInfo
import com.dalrivio.veflow.bean.data.StickerInfo

/**
 * TimelineApplier 时间线应用逻辑：将草稿内容写入 VirtualVideo 时间线和 VideoView 预览。
 */
object TimelineApplier {
    fun applyFullDraft(videoView: VirtualVideo, draft: ProjectDraft) {
        val media = draft.mediaInfo
        media.mediaObject?.intrinsicDuration = draft.duration
        media.refreshAnim()
        media.refresh()
        videoView.addScene(media.scene)

        //特效
        val effects = mutableListOf<EffectInfo>()
        // Effects are gathered in a fixed order (liquify, effect, filter, toning) and added in
        // that order. filterLiquifyInfo is the only source read without a safe call; the other
        // three are skipped when null or when they yield no effect.
        draft.filterLiquifyInfo.getEffect(draft.duration)?.let{
            effects.add(it)
        }
        draft.effectInfo?.getEffect(draft.duration)?.let{
            effects.add(it)
        }
        draft.filterInfo?.getEffect(draft.duration)?.let{
            effects.add(it)
        }
        // toningInfo can yield several effects, so its whole list is added with addAll; an empty
        // list adds nothing.
        draft.toningInfo?.getEffectList(draft.duration)?.let{
            effects.addAll(it)
        }
        effects.forEach {
            videoView.addEffect(it)
        }
        //粒子
        draft.particleInfo?.let{
            // Unlike the effects, the particle result is passed straight to addParticle with no
            // null filtering.
            videoView.addParticle(it.getParticle(draft.duration))
        }
        //贴纸
        draft.stickerList.forEach {
            // A sticker can contribute caption objects, each added as a subtitle, and one media
            // object added as picture-in-picture; either part may be absent.
            it.setTimeline(0f, draft.duration)
            it.getCaptionList().forEach { caption ->
                videoView.addSubtitle(caption)
            }
            it.getMediaObject()?.let { media ->
                videoView.addPIPMediaObject(media)
            }
        }
        //字幕
        draft.subtitleList.forEach {
            // Subtitles and subtitle templates both go through addSubTemplate; for templates the
            // timeline is set on captionExtObject itself rather than on the list item.
            it.setTimeline(0f, draft.duration)
            videoView.addSubTemplate(it.captionExtObject)
        }
        //字幕模版
        draft.subtitleTemplateList.forEach {
            it.captionExtObject.setTimeline(0f, draft.duration)
            videoView.addSubTemplate(it.captionExtObject)
        }
        //音乐
        draft.musicList.forEach { music->
            music.getMusic(draft.duration)?.let{
                // An InvalidArgumentException from one track is logged and swallowed, so the
                // remaining tracks are still added; other exception types propagate to the caller.
                try {
                    videoView.addMusic(it)
                } catch (e: InvalidArgumentException) {
                    DebugLog.log(e)
                }
            }
        }
        // Mosaic items go through addDewatermark and collages through addPIPMediaObject, like
        // sticker media; both are first placed over 0 to draft.duration.
        draft.mosaicList.forEach {
            it.setTimeline(0f,draft.duration)
            videoView.addDewatermark(it.markObject)
        }
        draft.collageList.forEach {
            it.setTimeline(0f,draft.duration)
            videoView.addPIPMediaObject(it.mediaObject)
        }
    }

    /**
     * 仅应用滤镜、美颜等特效：
     * 仅清理并重新加载特效（效果轨），不触达音乐、贴纸或片段变更
     */
    fun reapplyEffects(
        videoView: VirtualVideo,
        veVideoView: VirtualVideoView,
        draft: ProjectDraft,
    ) {
        // The effect list is built exactly as in applyFullDraft, so the two must be changed
        // together to keep the same effect order; updateEffects at the end hands the result to
        // veVideoView.
        videoView.clearEffects(veVideoView)
        val effects = mutableListOf<EffectInfo>()
        draft.filterLiquifyInfo.getEffect(draft.duration)?.let{
            effects.add(it)
        }
        draft.effectInfo?.getEffect(draft.duration)?.let{
            effects.add(it)
        }
        draft.filterInfo?.getEffect(draft.duration)?.let{
            effects.add(it)
        }
        draft.toningInfo?.getEffectList(draft.duration)?.let{
            effects.addAll(it)
        }
        effects.forEach {
            videoView.addEffect(it)
        }
        videoView.updateEffects(veVideoView)
    }

    /**
     * 仅应用液化特效：
     * 清理特效并重新加载液化特效到VideoView
     */
    fun applyLiquifyEffects(
        videoView: VirtualVideo,
        veVideoView: VirtualVideoView,
        draft: ProjectDraft,
    ) {
        // After clearEffects only the liquify effect is added back, so the draft's effect, filter
        // and toning entries stay off the timeline until reapplyEffects or applyFullDraft runs
        // again.
        videoView.clearEffects(veVideoView)
        val effects = mutableListOf<EffectInfo>()
        draft.filterLiquifyInfo.getEffect(draft.duration)?.let{
            effects.add(it)
        }
        effects.forEach {
            videoView.addEffect(it)
        }
        videoView.updateEffects(veVideoView)
    }

    /**
     * 仅应用音乐效果：
     * 清理并重新加载音乐到VideoView
     */
    fun applyMusic(
        videoView: VirtualVideo,
        veVideoView: VirtualVideoView,
        draft: ProjectDraft,
    ){
        // clearMusic takes no view argument, unlike clearEffects. A failing track is logged and
        // skipped so the rest still load, and updateMusic then passes the result to veVideoView.
        videoView.clearMusic()
        draft.musicList.forEach { music->
            music.getMusic(draft.duration)?.let{
                try {
                    videoView.addMusic(it)
                } catch (e: InvalidArgumentException) {
                    DebugLog.log(e)
                }
            }
        }
        videoView.updateMusic(veVideoView)
    }

    /**
     * 添加场景（清除动画）及液化特效到时间线，不进行清理
     */
    fun applySceneAndEffects(
        videoView: VirtualVideo,
        draft: ProjectDraft,
    ) {
        val media = draft.mediaInfo
        media.mediaObject?.intrinsicDuration = draft.duration
        // applyFullDraft calls refreshAnim and refresh at this point, whereas clearAnim is called
        // here; liquify is the only effect added afterwards.
        media.clearAnim()
        videoView.addScene(media.scene)

        //特效
        val effects = mutableListOf<EffectInfo>()
        draft.filterLiquifyInfo.getEffect(draft.duration)?.let{
            effects.add(it)
        }
        effects.forEach {
            videoView.addEffect(it)
        }
    }

    /**
     * 更新单个贴纸而不重新加载整个时间线。
     * fast 为true时使用快速刷新（字幕fastCaptionLite，媒体对象refresh），否则通过VirtualVideo更新
     */
    fun refreshSticker(
        videoView: VirtualVideo?,
        stickerInfo: StickerInfo?,
        fast: Boolean
    ){
        // A null sticker is a no-op. A null videoView skips every caption update and the non-fast
        // media update, but in fast mode the media object's refresh still runs because it needs no
        // view.
        stickerInfo ?:return
        //字幕贴纸
        stickerInfo.getCaptionList().forEach {
            if (fast)
                videoView?.fastCaptionLite(it)
            else
                videoView?.updateSubtitleObject(it)
        }
        //其他贴纸
        stickerInfo.getMediaObject()?.let {
            if (fast)
                it.refresh()
            else
                videoView?.updatePIPMediaObject(it)
        }
    }

    /**
     * 更新单个贴纸。
     */
    fun updateSticker(
        videoView: VirtualVideo?,
        stickerInfo: StickerInfo?
    ){
        // Behaves the same as refreshSticker with fast set to false.
        stickerInfo ?:return
        //字幕贴纸
        stickerInfo.getCaptionList().forEach {
            videoView?.updateSubtitleObject(it)
        }
        //其他贴纸
        stickerInfo.getMediaObject()?.let {
            videoView?.updatePIPMediaObject(it)
        }
    }

    /**
     * 从时间线移除单个贴纸。
     */
    fun removeSticker(
        videoView: VirtualVideo?,
        stickerInfo: StickerInfo?
    ){
        // Deletes both the captions and the media object of the sticker; a null view turns every
        // delete into a no-op.
        stickerInfo ?:return
        //字幕贴纸
        stickerInfo.getCaptionList().forEach {
            videoView?.deleteSubtitleObject(it)
        }
        //其他贴纸
        stickerInfo.getMediaObject()?.let {
            videoView?.deletePIPMediaObject(it)
        }
    }

    /**
     * 更新单个拼图。
     */
    fun updateCollage(
        videoView: VirtualVideo?,
        collageInfo: CollageInfo?
    ){
        // Only the collage's single mediaObject is touched; a null view leaves the timeline
        // unchanged.
        collageInfo ?:return
        videoView?.updatePIPMediaObject(collageInfo.mediaObject)
    }

    /**
     * 从时间线移除单个拼图。
     */
    fun removeCollage(
        videoView: VirtualVideo?,
        collageInfo: CollageInfo?
    ){
        collageInfo ?:return
        videoView?.deletePIPMediaObject(collageInfo.mediaObject)
    }

}
