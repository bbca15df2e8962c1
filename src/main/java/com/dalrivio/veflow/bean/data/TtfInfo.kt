/*
 * Describes a font resource whose local file is found through CachePathManager from its network
 * data, and handles saving that font with drafts and templates. moveDraft only points movePath at
 * the existing local path. moveFile copies the font under rootPath and records a path relative to
 * it. toTemplateJson writes movePath and the resource id, and returns null until one of the move
 * methods has set movePath. readTemplateJson reads both draft and template JSON and returns null
 * unless the font file exists.
 */
package com.dalrivio.veflow.bean.data

import app.media.fileExists
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.DraftHelper
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * 字体数据
 */
class TtfInfo(//网络数据
    var networkData: NetworkData) : BaseInfo() {
    /**
     * Set from networkData.file at construction. onCopy and readTemplateJson overwrite it
     * afterwards.
     */
    var localPath: String? = CachePathManager.getFontPath(
        networkData.file
    )

    //移动后的路径
    @Transient
    var movePath: String? = null

    /**
     * Saving a draft does not copy the font, so the draft records the current local path.
     */
    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        movePath = localPath
        return true
    }

    /**
     * Copies only when localPath names an existing file and movePath is still null. After any
     * earlier move, including moveDraft, it returns false without copying. For example, name "A"
     * hashes to 65, so with subdirectory "fonts" the target is rootPath/fonts/65 and movePath
     * becomes "fonts/65".
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        val path = localPath
        if (null != path && fileExists(path)) {
            val copySucceed: Boolean
            if (movePath == null) {
                val hashCode = networkData.name.hashCode()
                val newPath = "$subdirectory/$hashCode"
                val copy = File(path)
                val targetFile = File(rootPath, newPath)
                copySucceed = DraftHelper.copyFileOrFolder(copy, targetFile)
                if (copySucceed) movePath = newPath
                return copySucceed
            }
        }
        return false
    }

    /**
     * movePath is not carried over, so the copy must be moved again before its template JSON is
     * non-null.
     */
    fun onCopy(): TtfInfo {
        val ttfInfo = TtfInfo(networkData)
        ttfInfo.markName = markName
        ttfInfo.markCover = markCover
        ttfInfo.markCoverId = markCoverId
        ttfInfo.localPath = localPath
        return ttfInfo
    }

    @Throws(JSONException::class)
    override fun toDraftJson(): JSONObject {
        // toJson writes the BaseInfo fields first. The nested network data is what lets
        // readTemplateJson take its non-template branch.
        val json = JSONObject()
        toJson(json)
        json.put(KEY_PATH, movePath)
        json.put(KEY_RESOURCE_ID, networkData.id)
        json.put(
            KEY_NETWORK_DATA,
            networkData.toJson()
        )
        return json
    }

    @Throws(JSONException::class)
    override fun toTemplateJson(): JSONObject? {
        if (null != movePath) {
            val ttfJson = JSONObject()
            ttfJson.put(KEY_PATH, movePath)
            ttfJson.put(KEY_RESOURCE_ID, networkData.id)
            return ttfJson
        }
        return null
    }

    companion object {
        /**
         * When NetworkData.readJson yields null, the JSON is read as a template: its path is
         * joined onto root and a NetworkData is built from the stored resource id. Otherwise the
         * stored path is used as it is.
         */
        fun readTemplateJson(root: String, json: JSONObject?): TtfInfo? {
            var json_var = json ?: return null
            val node =
                json_var.optJSONObject(KEY_NETWORK_DATA)
            var path: String? = null
            var netData: NetworkData? = NetworkData.readJson(node)
            if (null == netData) {
                path = CachePathManager.joinPath(root, json_var.optString(KEY_PATH))
                val id =
                    json_var.optString(KEY_RESOURCE_ID)
                netData = NetworkData(
                    "",
                    id
                )
            } else {
                path = json_var.optString(KEY_PATH)
            }
            if (path != null && fileExists(path)) {
                val ttfInfo =
                    TtfInfo(netData)
                ttfInfo.localPath = path
                // Restores the BaseInfo fields after localPath has been set from the JSON.
                ttfInfo.readJson(json_var)
                return ttfInfo
            }
            return null
        }

        private const val KEY_NETWORK_DATA = "networkData"
        private const val KEY_PATH = "path"
        private const val KEY_RESOURCE_ID = "networkResourceId"
    }
}
