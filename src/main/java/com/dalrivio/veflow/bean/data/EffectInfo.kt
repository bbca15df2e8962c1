/*
 * Describes one effect chosen by category (Sort) and resource (NetworkData), whose local folder is
 * found when it is constructed. registered() gets an id from EffectRegistry, and getEffect puts
 * that id into a playback effect with a time range. For saving, moveDraft or moveFile sets
 * movePath before either JSON method returns data. readTemplateJson rebuilds an effect either from
 * embedded sort and network data (drafts) or from bare ids resolved against a template root, and
 * rejects folders that are missing.
 */
package com.dalrivio.veflow.bean.data

import app.media.fileExists
import com.dalrivio.veflow.apply.EffectRegistry
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.DraftHelper
import org.json.JSONObject
import java.io.File
import kotlin.math.min

/**
 * 特效对象
 */
class EffectInfo(var sort: Sort, val networkData: NetworkData) : BaseInfo() {
    /**
     * 注册ID
     */
    private var registerId = 0

    /**
     * 特效路径
     */
    var localPath: String? = null

    /**
     * 移动路径
     */
    @Transient
    private var movePath: String? = null

    /**
     * 是否应用到全部
     */
    var applyAll = false

    /**
     * 是否循环
     */
    var isCycle = false

    init {
        // This is only a default, because readTemplateJson overwrites localPath with the stored
        // path.
        localPath = CachePathManager.getEffectPath(networkData.file)
    }

    /**
     * Uses registerId, which stays 0 until registered() has run. Without applyAll the range is
     * capped at 3 seconds: a duration of 10 gives 0..3 and a duration of 2 gives 0..2. A cycling
     * effect's duration spans the whole clip, and otherwise it is 3.
     */
    fun getEffect(duration: Float): com.alvaza.models.EffectInfo {
        val effect = com.alvaza.models.EffectInfo(registerId).apply {
            setApplyRange(0)
            setTimelineRange(0f, if (applyAll) duration else min(duration, 3f))
            if (isCycle) {
                setDuration(duration)
            } else {
                setDuration(3f)
            }
        }
        return effect
    }

    /**
     * Keeps localPath, unchanged, as movePath; nothing is copied.
     */
    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        movePath = localPath
        return true
    }

    /**
     * Returns false when localPath is null, the file is missing or the copy fails.
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        var state = localPath?.let {
            val fileExists = it.fileExists()
            if (fileExists) {
                // The folder is named by the hash of the source path, so effects with the same
                // source share one draft folder.
                val localPath = "$subdirectory/${it.hashCode()}"
                // When findConfigDir returns a directory, that directory is copied instead of
                // localPath itself.
                val temp = DraftHelper.findConfigDir(it)
                val source = if (temp != null) File(temp) else File(it)
                val moveState = DraftHelper.copyFileOrFolder(
                    source,
                    File(rootPath, localPath)
                )
                if (moveState) {
                    movePath = localPath
                }
                moveState
            } else {
                false
            }
        } ?: false
        return state
    }

    /**
     * copy
     */
    fun onCopy(): EffectInfo {
        // The copy shares registerId, but movePath is not copied, so the copy must be moved again
        // before its JSON is non-null.
        val result = EffectInfo(sort, networkData)
        result.markName = markName
        result.markCover = markCover
        result.markCoverId = markCoverId
        result.localPath = localPath
        result.registerId = registerId
        result.applyAll = applyAll
        result.isCycle = isCycle
        return result
    }

    /**
     * 注册对象
     *
     */
    fun registered() {
        // Must run before getEffect for the effect to carry a registered id.
        registerId = EffectRegistry.registerEffect(localPath)
    }

    /**
     * Adds the base fields and the full sort and network data to the template JSON. Having both of
     * those keys makes readTemplateJson take the draft branch.
     */
    override fun toDraftJson(): JSONObject? {
        val json = toTemplateJson()
        return if (json != null) {
            toJson(json)
            json.put(KEY_SORT_DATA, sort.toJson())
            json.put(KEY_NETWORK_DATA, networkData.toJson())
            json
        } else {
            null
        }
    }

    override fun toTemplateJson(): JSONObject? {
        return if (movePath != null) {
            JSONObject().apply {
                put(KEY_FOLDER_PATH, movePath)
                put(KEY_CATEGORY_ID, sort.id)
                put(KEY_RESOURCE_ID, networkData.id)
                put(KEY_NAME, networkData.name)
                // Flags are stored as 1 or 0, and readTemplateJson compares them with 1.
                put(KEY_APPLY_ALL, if (applyAll) 1 else 0)
                put(KEY_CYCLE, if (isCycle) 1 else 0)
            }
        } else {
            null
        }
    }

    companion object {
        private const val KEY_SORT_DATA = "sortData"
        private const val KEY_NETWORK_DATA = "networkData"
        private const val KEY_CATEGORY_ID = "networkCategoryId"
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_NAME = "name"
        private const val KEY_FOLDER_PATH = "folderPath"
        private const val KEY_APPLY_ALL = "applyAll"
        private const val KEY_CYCLE = "cycle"

        /**
         * 读取模板文件
         *
         * @param root  根路径
         * @param json  模板文件
         */
        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): EffectInfo? {
            var sortData: Sort?
            var networkData: NetworkData?
            val path: String?
            val data: EffectInfo?
            //1.网络数据(首页/草稿 数据类为 sortData networkData)
            sortData = Sort.readJson(json.optJSONObject(KEY_SORT_DATA))
            networkData = NetworkData.readJson(json.optJSONObject(KEY_NETWORK_DATA))
            // In the draft branch the stored folder path is used as it is. Template JSON has only
            // the ids, so the path is joined to root and the objects are built from those ids.
            if (sortData != null && networkData != null) {
                path = json.optString(KEY_FOLDER_PATH)
            } else {
                //路径
                path = CachePathManager.joinPath(root, json.optString(KEY_FOLDER_PATH))
                //2.分类ID
                val sId = json.optString(KEY_CATEGORY_ID)
                sortData = Sort(sId)
                //3.资源ID(模板数据类)
                val dId = json.optString(KEY_RESOURCE_ID)
                networkData = NetworkData("", dId)
            }
            // An effect is returned only if its folder exists, so a JSON entry whose folder is
            // gone yields null.
            return if (path != null && path.fileExists()) {
                data = EffectInfo(sortData, networkData).apply {
                    readJson(json)
                    localPath = path
                    applyAll = json.optInt(KEY_APPLY_ALL) == 1
                    isCycle = json.optInt(KEY_CYCLE) == 1
                }
                data
            } else {
                null
            }
        }
    }
}
