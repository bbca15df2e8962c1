/*
 * Prepares the bundled particle resource and parses particle effect configs, keeping the parsed
 * configs in memory by path. loadParticleInfo takes the preset category and info, then copies the
 * asset archive to downPath and unzips it into the info's localPath when the cached particle path
 * is not valid. getConfig reads config.json, falls back to .json, parses the text with Gson and
 * keeps each successful result until clear().
 */
package com.dalrivio.veflow.apply

import android.content.Context
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.veflow.bean.data.ParticleInfo
import com.dalrivio.veflow.bean.info.ParticleEffectConfig
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.gson.Gson
import com.dalrivio.veflow.viewmodel.draft.ParticlePresets

/**
 * 粒子效果配置缓存
 * - 资源：缓存目录中的资源无效时才从 Asset 复制并解压。
 * - 配置解析：按路径缓存已解析的配置对象，避免重复 I/O。
 */
object ParticleConfigCache {

    private val configCache = HashMap<String, ParticleEffectConfig>()

    /**
     * 加载粒子特效信息
     * - 必要时从 Asset 解压到缓存目录，并返回 ParticleInfo。
     */
    fun loadParticleInfo(context: Context): ParticleInfo? {
        val presets = ParticlePresets()
        val particleCategory = presets.particleCategory()
        val particleInfo = presets.particleInfo()
        val path = particleCategory.downPath
        // A null downPath skips the copy and still returns the preset info.
        if (path != null && !CachePathManager.isValid(CachePathManager.getParticlePath(particleCategory.networkData.file))) {
            val url = particleCategory.url
            // Drops the first eight characters of the URL to get the asset-relative name, so the
            // URL must be at least that long.
            val fileRelativePath = url.substring(8)
            if (!CoreUtils.assetRes2File(context.assets, fileRelativePath, path)) {
                return null
            }
            val particlePath = particleInfo.localPath
            // Only a failed asset copy yields null; the unzip step does not affect the return
            // value.
            FileUtils.unzip(path, particlePath)
        }
        return particleInfo
    }

    /**
     * 根据粒子资源路径获取解析好的 ParticleEffectConfig；先读取 config.json，读不到时再读取 .json。
     */
    fun getConfig(path: String?): ParticleEffectConfig? {
        if (path == null) return null
        for ((key, value) in configCache) {
            if (key == path) return value
        }
        var configFilePath = CachePathManager.getParentDir(path, "config.json")
        var json = CachePathManager.readTxt(configFilePath, "config.json")
        if (TextUtils.isEmpty(json)) {
            configFilePath = CachePathManager.getParentDir(path, ".json")
            json = CachePathManager.readTxt(configFilePath, ".json")
            if (TextUtils.isEmpty(json)) return null
        }
        return try {
            val config: ParticleEffectConfig? = Gson.instance?.fromJson(json, object : TypeToken<ParticleEffectConfig>() {}.type)
            if (config != null) {
                // rootPath receives the value getParentDir returned for the file that was actually
                // read.
                config.rootPath = configFilePath
                // Parse failures and missing files are not cached, so they are retried on the next
                // call.
                configCache[path] = config
            }
            config
        } catch (e: Exception) {
            DebugLog.log(e)
            null
        }
    }

    /**
     * 清空缓存
     */
    fun clear() {
        configCache.clear()
    }
}
