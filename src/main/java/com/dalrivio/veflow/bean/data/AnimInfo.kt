/*
 * Holds one animation effect's category, network resource, type and timing, and converts it to and
 * from the JSON kept in drafts and templates. Saving needs a set order: moveDraft or moveFile must
 * run first, because they set the transient movePath, and toTemplateJson returns null until it is
 * set. toDraftJson builds on the template form and adds the base mark fields plus the full sort
 * and network data. readTemplateJson rebuilds an instance and returns null if the stored folder is
 * not on disk.
 */
package com.dalrivio.veflow.bean.data

import app.media.fileExists
import com.dalrivio.veflow.apply.EffectRegistry
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.DraftHelper
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * describe: 动画数据
 *
 */

class AnimInfo(val sort: Sort, val networkData: NetworkData) : BaseInfo() {

    var localPath: String? = CachePathManager.getAnimPath(networkData.file)

    //是否是kok格式动画
    var isKok = false
    var animId = 0
    var animType = AnimType.TYPE_IN
    var animDuration = 1.0f
    var cycleDuration = 0f

    /**
     * transient一般只能修饰变量，而不能修饰类和方法
     * transient修饰的变量，在类的对象序列号(持久化)过程中不会被保存。
     */
    @Transient
    private var movePath: String? = null

    companion object {
        private const val KEY_SORT_DATA = "sortData"
        private const val KEY_FOLDER_PATH = "folderPath"
        private const val KEY_CATEGORY_ID = "networkCategoryId"
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_NETWORK_DATA = "networkData"
        private const val KEY_TYPE = "type"
        private const val KEY_DURATION = "duration"
        private const val KEY_CELLE_DURATION = "cycleDuration"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): AnimInfo? {
            var sort = Sort.readJson(json.optJSONObject(KEY_SORT_DATA))
            var data = NetworkData.readJson(json.optJSONObject(KEY_NETWORK_DATA))
            var fPath: String? = null
            // Without full sort and network objects the folder path is stored relative to the
            // template, so it is joined to root; otherwise the stored path is used as it is.
            if (sort == null || data == null) {
                fPath = CachePathManager.joinPath(root, json.optString(KEY_FOLDER_PATH))
                sort = Sort(json.optString(KEY_CATEGORY_ID))
                val netData = json.optString(KEY_RESOURCE_ID)
                data = NetworkData("", netData)
            } else {
                fPath = json.optString(KEY_FOLDER_PATH)
            }
            // Only rebuild when the folder exists, so a missing resource gives null instead of an
            // animation with no files.
            if (fPath != null && fileExists(fPath)) {
                val animInfo = AnimInfo(sort, data)
                animInfo.animType = animInfo.json2Type(json.optInt(KEY_TYPE))
                animInfo.animDuration = json.optDouble(KEY_DURATION).toFloat()
                animInfo.cycleDuration = json.optDouble(KEY_CELLE_DURATION).toFloat()

                animInfo.localPath = fPath
                animInfo.readJson(json)

                return animInfo
            }
            return null
        }
    }

    /**
     * Reverses type2json (0 is in, 1 is out, 2 is group); any other number falls back to TYPE_IN.
     */
    private fun json2Type(type: Int): AnimType {
        return when (type) {
            0 -> AnimType.TYPE_IN
            1 -> AnimType.TYPE_OUT
            2 -> AnimType.TYPE_GROUP
            else -> AnimType.TYPE_IN
        }
    }

    private fun type2json(): Int {
        return when (animType) {
            AnimType.TYPE_IN -> 0
            AnimType.TYPE_OUT -> 1
            AnimType.TYPE_GROUP -> 2
        }
    }

    /**
     * Copies nothing: the draft keeps pointing at the current localPath, which toTemplateJson then
     * writes as the folder path.
     */
    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        this.movePath = localPath
        return true
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        val localPath = localPath
        if (localPath != null && fileExists(localPath)) {
            // The target is relative to rootPath, for example subdirectory "anim" with a name hash
            // of 42 gives "anim/42".
            val movePath = "$subdirectory/${networkData.name.hashCode()}"
            // Copies the config directory found from localPath if there is one, otherwise
            // localPath itself.
            val configDir = DraftHelper.findConfigDir(localPath)
            val move = DraftHelper.copyFileOrFolder(
                File(configDir ?: localPath),
                File(rootPath, movePath)
            )
            // movePath is set only after a successful copy, so a failed move leaves toTemplateJson
            // returning null.
            if (move) {
                this.movePath = movePath
            }
            return move
        }
        return false
    }

    @Throws(JSONException::class)
    override fun toDraftJson(): JSONObject? {
        // A null template result, when nothing has been moved yet, makes the draft JSON null as
        // well.
        val json = toTemplateJson()
        json?.also {
            super.toJson(it)

            it.put(KEY_SORT_DATA, sort.toJson())
            it.put(KEY_NETWORK_DATA, networkData.toJson())
        }
        return json
    }

    @Throws(JSONException::class)
    override fun toTemplateJson(): JSONObject? {
        val path = movePath ?: return null
        val json = JSONObject()
        json.put(KEY_FOLDER_PATH, path)
        json.put(KEY_CATEGORY_ID, sort.id)
        json.put(KEY_RESOURCE_ID, networkData.id)
        json.put(KEY_TYPE, type2json())
        json.put(KEY_DURATION, animDuration)
        json.put(KEY_CELLE_DURATION, cycleDuration)
        return json
    }

    /**
     * markId and movePath are not copied, so the copy gets a fresh token and must be moved again
     * before it can be serialized.
     */
    fun onCopy(): AnimInfo {
        val animInfo = AnimInfo(sort, networkData)
        animInfo.markName = markName
        animInfo.markCover = markCover
        animInfo.markCoverId = markCoverId
        animInfo.localPath = localPath
        animInfo.isKok = isKok
        animInfo.animId = animId
        animInfo.animType = animType
        animInfo.animDuration = animDuration
        animInfo.cycleDuration = cycleDuration
        return animInfo
    }

    fun registered() {
        EffectRegistry.registerAnim(this)
    }

}
