/*
 * Loads WordFlower configurations from a directory and keeps them keyed by the directory path. A
 * cached entry is returned without disk access; otherwise config.json, or .json as a fallback, is
 * read and parsed. clearCache empties the map so later loads read the files again.
 */
package com.dalrivio.veflow.apply

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.dalrivio.veflow.bean.info.WordFlower
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.gson.Gson

object WordFlowerCache {

    private val mParsingData = HashMap<String, WordFlower>()

    fun loadFlower(dir: String?): WordFlower? {
        dir ?: return null
        for ((key, value) in mParsingData) {
            if (key == dir) {
                return value
            }
        }
        var config = CachePathManager.readTxt(dir, "config.json")
        if (TextUtils.isEmpty(config)) config = CachePathManager.readTxt(dir, ".json")
        if (TextUtils.isEmpty(config)) return null
        val type = object : TypeToken<WordFlower>() {}.type
        val flower = Gson.instance?.fromJson<WordFlower>(config, type)
        // Only successful parses are cached, so a missing or unparsable config is read again on
        // every call.
        if (flower != null)
            mParsingData[dir] = flower
        return flower
    }

    fun clearCache() {
        mParsingData.clear()
    }
}
