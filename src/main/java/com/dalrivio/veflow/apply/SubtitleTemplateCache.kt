/*
 * Loads a subtitle template from a style directory, unpacks and registers the animations it
 * references, and caches the parsed SubtitleTemplateInfo by the requested path. getTemplate finds
 * config.json in the directory or one level down, parses it with Gson, and points every text style
 * at the config's directory. For each animation resource it unzips the archive beside the config
 * when its directory is missing, deletes the archive afterwards, and attaches an AnimInfo only
 * when registration gives a positive id.
 */
package com.dalrivio.veflow.apply

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.AnimInfo
import com.dalrivio.veflow.bean.info.SubtitleTemplateInfo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.gson.Gson
import java.io.File
import java.io.IOException

/**
 * 字幕模板缓存
 * - 解析 config.json 时 JSON → SubtitleTemplateInfo，按路径缓存 SubtitleTemplateInfo（资源引用而非复制）。
 */
object SubtitleTemplateCache {
    /**
     * Holds only templates that parsed successfully; clear() empties it.
     */
    private val templateCache = HashMap<String, SubtitleTemplateInfo>()


    // 查找配置文件
    private fun findConfigFile(rootDir: String): String? {
        val configPath = CachePathManager.joinPath(rootDir, "config.json")
        if (FileUtils.isExist(configPath)) {
            return configPath
        }

        // 查找子目录中的 config.json
        File(rootDir).listFiles()?.let { files ->
            for (file in files) {
                if (file.isDirectory) {
                    val subDirConfig = CachePathManager.toPath(File(file, "config.json"))
                    if (FileUtils.isExist(subDirConfig)) {
                        return subDirConfig
                    }
                }
            }
        }

        return null
    }

    /**
     * 根据样式路径获取已解析的 SubtitleTemplateInfo（若无则解析并缓存）。
     */
    fun getTemplate(path: String): SubtitleTemplateInfo? {
        if (TextUtils.isEmpty(path)) return null
        for ((key, value) in templateCache) {
            if (key == path) return value
        }
        val configPath = findConfigFile(path)
        val json = FileUtils.readTxtFile(configPath)
        if (TextUtils.isEmpty(json)) return null
        // Style paths and animation directories are resolved against the folder that contains the
        // config file found above.
        val subTemplateConfigFilePath = File(configPath!!).parent
        // If Gson.instance is null or parsing yields null, nothing is cached and null is returned.
        val info: SubtitleTemplateInfo? = Gson.instance?.fromJson(json, object : TypeToken<SubtitleTemplateInfo>() {}.type)
        info?.let {
            it.text?.let { styles ->
                for (style in styles) {
                    style.localPath = subTemplateConfigFilePath
                    style.anims?.let { anims ->
                        for (anim in anims) {
                            val animRes = anim.animResource
                            if (!TextUtils.isEmpty(animRes)) {
                                val dotIndex = animRes.lastIndexOf(".")
                                // For example, fade.zip gives fade, while a name with no dot, or
                                // whose only dot comes first, is used whole.
                                val dirName = if (dotIndex > 0) animRes.substring(0, dotIndex) else animRes
                                val animDir = File(subTemplateConfigFilePath, dirName)
                                // An existing directory is reused as is; otherwise the archive is
                                // unzipped and deleted, and on an IOException the archive stays
                                // and this animation is skipped.
                                if (!FileUtils.isExist(animDir)) {
                                    val zipPath = CachePathManager.joinPath(subTemplateConfigFilePath, animRes)
                                    try {
                                        FileUtils.unzip(zipPath, subTemplateConfigFilePath)
                                    } catch (e: IOException) {
                                        DebugLog.log(e, "Unzip")
                                        continue
                                    }
                                    FileUtils.deleteAll(zipPath)
                                }
                                val animInfo = AnimInfo(Sort(), NetworkData(dirName)).apply {
                                    localPath = CachePathManager.toPath(animDir)
                                    registered()
                                }
                                // With a non-positive animId, anim keeps whatever animInfo it had
                                // before.
                                if (animInfo.animId > 0) anim.animInfo = animInfo
                            }
                        }
                    }
                }
            }
            it.localPath = subTemplateConfigFilePath
            templateCache[path] = it
        }
        return info
    }

    /**
     * 清空模板缓存（样式路径解析出的配置）。
     */
    fun clear() {
        templateCache.clear()
    }
}
