/*
 * Holds a liquify filter state and its playback speed. It is never written to drafts or templates:
 * both JSON methods return null, and moveFile reports success without copying anything. Its mask
 * image is relocated by moveResource and checked by restore.
 */
package com.dalrivio.veflow.bean.data

import com.alvaza.models.EffectInfo
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.DraftHelper
import app.media.fileNotExists
import org.json.JSONObject

class FilterLiquifyInfo : BaseInfo() {
    var speed = 1f
    var liquify: VisualFilterConfig.Liquify? = null

    /**
     * On every call this writes speed into the duration of the shared liquify config, then wraps
     * that config in a new effect covering 0 to duration.
     */
    fun getEffect(duration: Float): EffectInfo? {
        return liquify?.let {
            it.duration = speed
            EffectInfo(it).apply {
                applyRange = 1
                setTimelineRange(0f, duration)
            }
        }
    }

    /**
     * The config is created only once, at the given size; later calls reset the existing one and
     * ignore the new dimensions.
     */
    fun init(width: Int, height: Int) {
        if (liquify == null) {
            liquify = VisualFilterConfig.Liquify(width, height)
        } else {
            liquify?.reset()
            liquify?.resetRailing()
        }
    }

    fun moveResource(path: String) {
        liquify?.maskImagePath?.let { maskImagePath ->
            val liquifyMask = CachePathManager.joinPath(path, "flow_mask.png")
            CachePathManager.moveFile(maskImagePath, liquifyMask)
            liquify?.maskImagePath = liquifyMask
        }
    }


    override fun toDraftJson(): JSONObject? {
        return null
    }

    override fun toTemplateJson(): JSONObject? {
        return null
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        return true
    }

    fun onCopy(): FilterLiquifyInfo = FilterLiquifyInfo().apply {
        markName = this@FilterLiquifyInfo.markName
        markCover = this@FilterLiquifyInfo.markCover
        markCoverId = this@FilterLiquifyInfo.markCoverId
        speed = this@FilterLiquifyInfo.speed
        liquify = this@FilterLiquifyInfo.liquify?.copy()
    }

    /**
     * When the mask image file is gone, DraftHelper.applyTrackMask is run for the whole draft.
     */
    fun restore(draft: ProjectDraft) {
        liquify?.let {
            if (it.maskImagePath.fileNotExists()) {
                DraftHelper.applyTrackMask(draft)
            }
        }
    }
}
