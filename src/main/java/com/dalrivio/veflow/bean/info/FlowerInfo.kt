/*
 * Pairs a network resource with its local cache folder and writes it into template or draft JSON.
 * A move step must run first: moveDraft reuses the local path, while moveFile copies the files
 * under a root directory. Either one sets movePath, which both JSON writers store under the path
 * key. readTemplateJson reads that JSON back and returns an instance only when the stored path
 * exists on disk.
 */
package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.DraftHelper
import app.media.fileExists
import org.json.JSONObject
import java.io.File

/**@Description 花字信息
 */
class FlowerInfo {
    /**
     * Source folder or file on disk; moveFile reads it, and readTemplateJson overwrites it with
     * the path it loaded.
     */
    var localPath: String?
    var networkData: NetworkData

    /**
     * Target path recorded by a move step; it stays null until moveDraft or a successful moveFile
     * runs.
     */
    @Transient
    var movePath: String? = null

    constructor(networkData: NetworkData) {
        this.networkData = networkData
        localPath = CachePathManager.getFlowerPath(networkData.file)
    }

    /**
     * 使用默认移动方式
     */
    fun moveDraft(): Boolean {
        movePath = localPath
        return true
    }

    /**
     * 迁移文件
     * @param rootPath 根目录
     * @param subdirectory 子目录
     */
    fun moveFile(rootPath: String, subdirectory: String): Boolean {
        val localPath = this.localPath
        // A missing source counts as success, so movePath keeps its previous value and the caller
        // carries on.
        if (localPath == null || !fileExists(localPath))
            return true
        // The target name is derived from the resource file's hash, so the same file always maps
        // to the same subfolder under rootPath.
        val resultPath = subdirectory + "/" + networkData.file.hashCode()
        val draftFile: File = File(rootPath, resultPath)
        //如果获取到草稿目录
        val draftPath = DraftHelper.findConfigDir(localPath)
        // When the helper finds a config directory for the local path, that directory is copied;
        // otherwise the local path itself is copied.
        val result: Boolean = if (draftPath != null)
            DraftHelper.copyFileOrFolder(File(draftPath), draftFile)
        else DraftHelper.copyFileOrFolder(File(localPath), draftFile)
        if (!result)
            return false
        // Stored relative to rootPath, which is why readTemplateJson joins it with root when no
        // network data is present.
        movePath = resultPath
        return true
    }

    fun onCopy(): FlowerInfo {
        // The copy shares networkData and localPath but not movePath, so it needs its own move
        // step before it is serialized.
        val flowerInfo: FlowerInfo = FlowerInfo(networkData)
        flowerInfo.localPath = localPath
        return flowerInfo
    }

    /**
     * 生成模板json
     */
    fun toTemplateJson(): JSONObject {
        val jsonObject: JSONObject = JSONObject()
        jsonObject.put(KEY_FOLDER_PATH, movePath)
        jsonObject.put(KEY_RESOURCE_ID, networkData.id)
        return jsonObject
    }

    /**
     * 草稿json
     */
    fun toDraftJson(): JSONObject {
        val jsonObject: JSONObject = toTemplateJson()
        jsonObject.put(KEY_NETWORK_DATA, networkData.toJson())
        return jsonObject
    }

    companion object {
        private val KEY_FOLDER_PATH: String = "path"
        private val KEY_RESOURCE_ID: String = "networkResourceId"
        private val KEY_NETWORK_DATA: String = "networkData"

        /**
         * 从草稿中读取
         */
        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject?): FlowerInfo? {
            if (json == null)
                return null
            var path: String? = null
            //优先读取网络数据,否则读取本地路径
            var data: NetworkData? = NetworkData.Companion.readJson(json.optJSONObject(KEY_NETWORK_DATA))
            if (data == null) {
                data = NetworkData("", json.optString(KEY_RESOURCE_ID))
                path = CachePathManager.joinPath(root, json.optString(KEY_FOLDER_PATH))
            } else
                path = json.optString(KEY_FOLDER_PATH)
            if (path == null)
                return null
            //路径有效
            if (!fileExists(path))
                return null
            // The path from the JSON overrides the cache path that the constructor derives.
            val flowerInfo: FlowerInfo = FlowerInfo(data)
            flowerInfo.localPath = path
            return flowerInfo
        }
    }
}
