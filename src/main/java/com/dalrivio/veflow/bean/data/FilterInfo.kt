/*
 * Wraps a downloaded filter resource so it can be applied to a timeline and saved into drafts or
 * templates. The filter config is built lazily from the resource folder on the first getEffect or
 * getFilter call and then cached. Before saving, moveDraft or moveFile must run to set movePath,
 * because toTemplateJson returns null without it. toDraftJson extends that template object with
 * sort and network data, and readTemplateJson tells the two formats apart by whether those extras
 * are present.
 */
package com.dalrivio.veflow.bean.data

import com.alvaza.models.EffectInfo
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.DraftHelper
import app.media.fileExists
import java.io.File
import java.util.UUID
import org.json.JSONObject

class FilterInfo(
    var sort: Sort,
    val networkData: NetworkData
) : BaseInfo() {
    var localPath: String? =
        CachePathManager.getFilterPath(networkData.file)
    /**
     * Cached result of parsing; it stays null while nothing could be read, so parsing is tried
     * again on the next call.
     */
    private var config: VisualFilterConfig? = null
    var defaultValue = 1f
    /**
     * Folder recorded for saving: moveDraft sets it to the unchanged localPath, and moveFile sets
     * it to the copy's path relative to rootPath.
     */
    @Transient
    private var movePath: String? = null

    private fun parsing() {
        if (config != null) return
        if (CachePathManager.isLocalFile(localPath)) {
            config = VisualFilterConfig(localPath)
        } else {
            val config = CachePathManager.readTxt(localPath, "config.json")
            if (config != null) {
                val jsonObject = JSONObject(config)
                // A builtIn value of MosaicPixel selects the pixelate filter with its strip flag,
                // and any other config.json takes the generic constructor; both kinds then get the
                // folder path.
                if ("MosaicPixel" == jsonObject.optString("builtIn")) {
                    this.config = VisualFilterConfig
                        .Pixelate(jsonObject.optBoolean("strip"))
                } else
                    this.config = VisualFilterConfig(0)
                this.config!!.setFilterFilePath(localPath)
            }
        }
    }

    /**
     * Each call wraps the cached config, with the current defaultValue, in a new EffectInfo
     * spanning 0 to duration, so a 3.5 s clip gets 0 to 3.5.
     */
    fun getEffect(duration: Float): EffectInfo? {
        parsing()
        return config?.let {
            EffectInfo(it.setDefaultValue(defaultValue)).apply {
                applyRange = 0
                setTimelineRange(0f, duration)
            }
        }
    }

    /**
     * Unlike getEffect, this changes and returns the cached config itself, so every holder of the
     * returned object sees the intensity and range of the latest call.
     */
    fun getFilter(duration: Float): VisualFilterConfig? {
        parsing()
        config?.setDefaultValue(defaultValue)?.setTimelineRange(0f, duration)
        return config
    }

    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        movePath = localPath
        return true
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        localPath?.takeIf { it.fileExists() }?.let {
            // Each copy gets its own folder with a random name, so two filters never share one.
            val realPath = "$subdirectory/${UUID.randomUUID()}"
            return DraftHelper.copyFileOrFolder(File(it), File(rootPath, realPath))?.apply {
                if (this) movePath = realPath
            } ?: false
        }
        return false
    }

    /**
     * The copy starts with no parsed config and no movePath, so it parses again on first use and
     * must be moved again before it can be saved.
     */
    fun onCopy(): FilterInfo = FilterInfo(sort, networkData).apply {
        markName = this@FilterInfo.markName
        markCover = this@FilterInfo.markCover
        markCoverId = this@FilterInfo.markCoverId
        this.localPath = this@FilterInfo.localPath
        this.defaultValue = this@FilterInfo.defaultValue
    }

    override fun toDraftJson(): JSONObject? {
        return toTemplateJson()?.apply {
            toJson(this)
            put(SORT_DATA, sort.toJson())
            put(NETWORK_DATA, networkData.toJson())
        }
    }

    override fun toTemplateJson(): JSONObject? {
        return movePath?.let {
            JSONObject().apply {
                put(FOLDER_PATH, it)
                put(CATEGORY_ID, sort.id)
                put(RESOURCE_ID, networkData.id)
                put(FILTER_INTENSITY, defaultValue)
            }
        }
    }

    companion object {
        private const val SORT_DATA = "sortData"
        private const val NETWORK_DATA = "networkData"
        private const val CATEGORY_ID = "networkCategoryId"
        private const val RESOURCE_ID = "networkResourceId"

        private const val FILTER_INTENSITY = "filterIntensity"

        private const val FOLDER_PATH = "folderPath"

        /**
         * Returns null when the resolved folder does not exist. In template form folderPath is
         * joined to root, while draft form uses the stored path as is; intensity and base fields
         * are then restored from the same JSON.
         */
        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): FilterInfo? {
            var sort = Sort.readJson(json.optJSONObject(SORT_DATA))
            var networkData = NetworkData.readJson(json.optJSONObject(NETWORK_DATA))

            val folderPath = if (sort == null || networkData == null) {
                //不是从草稿中解析的才是本地的，否则必须要有网络资源
                val categoryId = json.optString(CATEGORY_ID)
                sort = Sort(categoryId)
                val id = json.optString(RESOURCE_ID)
                networkData = NetworkData("", id)
                CachePathManager.joinPath(root, json.optString(FOLDER_PATH))
            } else {
                json.optString(FOLDER_PATH)
            }
            if (folderPath == null || !folderPath.fileExists()) {
                return null
            }
            val info = FilterInfo(sort, networkData)
            info.defaultValue = json.optDouble(FILTER_INTENSITY).toFloat()
            info.localPath = folderPath
            info.readJson(json)
            return info
        }
    }
}
