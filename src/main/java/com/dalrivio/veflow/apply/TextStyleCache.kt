/*
 * Provides the bundled sample subtitle style and caches parsed StyleInfo objects by path.
 * loadSampleStyle refreshes the text_sample archive from assets when it is missing or stale,
 * unzips it when the unpacked folder is missing or stale, then parses the result through
 * parseStyle. parseStyle reuses a cached copy when one exists for the path.
 */
package com.dalrivio.veflow.apply

import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.veflow.bean.info.StyleInfo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.entry.FlowSdkInit
import java.io.File
import java.io.IOException
import java.math.BigDecimal

/**
 * 字幕样式缓存
 * - 按路径缓存解析好的 StyleInfo，避免重复解析。
 */
object TextStyleCache {

    /**
     * Files modified at or before this millisecond value count as stale and are replaced.
     */
    private val sampleTimestamp: Long = BigDecimal("1568603370000").toLong()
    private val styleCache = HashMap<String, StyleInfo>()

    /**
     * 加载示例字幕样式。
     * 必要时从 Asset 复制并解压，早于内置时间戳的旧文件会被替换。
     */
    fun loadSampleStyle(): StyleInfo {
        val context = FlowSdkInit.context
        val parentPath = CachePathManager.getSubtitlePath("text_sample")
        val zipName = "text_sample.zip"
        val zipPath = CachePathManager.getDownloadPath(zipName)
        // A null download path becomes an empty File, which does not exist, so the copy branch
        // runs.
        val zipFile = File(zipPath ?: "")
        if (zipFile.exists()) {
            if (zipFile.lastModified() <= sampleTimestamp) {
                zipFile.delete()
                CoreUtils.assetRes2File(context.assets, zipName, zipPath)
            }
        } else {
            CoreUtils.assetRes2File(context.assets, zipName, zipPath)
        }
        val unzipPath = File(parentPath, "text_sample")
        // Holds what unzip returned when an unzip ran and succeeded, otherwise null, in which case
        // the text_sample folder itself is parsed.
        val zipFilePath = if (unzipPath.exists()) {
            if (unzipPath.lastModified() <= sampleTimestamp) {
                unzipPath.delete()
                try {
                    FileUtils.unzip(zipPath, parentPath?.let { CachePathManager.normalizePath(it) })
                } catch (e: IOException) {
                    DebugLog.log(e, "Unzip")
                    null
                }
            } else {
                null
            }
        } else {
            try {
                FileUtils.unzip(zipPath, parentPath?.let { CachePathManager.normalizePath(it) })
            } catch (ve: IOException) {
                DebugLog.log(ve, "Unzip")
                null
            }
        }

        val unzipFile = if (zipFilePath != null) File(zipFilePath) else unzipPath

        StyleInfo(null, null).apply {
            parseStyle(CachePathManager.toPath(unzipFile), this)
            return this
        }
    }

    fun parseStyle(zipPath: String?, style: StyleInfo) {
        if (zipPath != null) {
            for ((key, value) in styleCache) {
                if (key == zipPath) {
                    // A cache hit copies the stored values into style and skips parsing.
                    style.setStyle(value)
                    return
                }
            }
            style.parsingConfig(zipPath)
            if (style.localPath != "") {
                // The cache keeps the copy made by onCopy, not the caller's style, and styles left
                // with an empty localPath are not cached.
                styleCache[zipPath] = style.onCopy()
            }
        }
    }

    fun clear() {
        styleCache.clear()
    }
}
