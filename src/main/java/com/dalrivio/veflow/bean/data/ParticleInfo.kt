/*
 * Represents a particle effect in a draft: its category, network record, local path, a Particle
 * with its tuning values, and a list of ParticleSource entries. moveDraft keeps the cache path and
 * writes the sources as a JSON object holding a Gson string, under a content-derived name;
 * moveFile copies the resource and writes the sources as a JSON array. toTemplateJson stores the
 * particle settings and the source file path, and returns null until one of the move methods has
 * set movePath. readTemplateJson restores all of this, loads the particle config for a given frame
 * path, and accepts either source file form.
 */
package com.dalrivio.veflow.bean.data

import com.lannovo.image2.PathUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.Particle
import com.dalrivio.veflow.apply.ParticleConfigCache
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.info.ParticleSource
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.DraftHelper
import app.media.JsonConverter
import app.media.fileExists
import com.google.gson.reflect.TypeToken
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class ParticleInfo(sort: Sort, networkData: NetworkData) : BaseInfo() {
    var sort: Sort = sort

    val networkData: NetworkData = networkData
    var localPath: String? = CachePathManager.getParticlePath(networkData.file)

    @Transient
    private var movePath: String? = null

    /**
     * Relative path of the saved source list; it is reset on each moveDraft and stays null when
     * there are no sources.
     */
    @Transient
    private var sourcePath: String? = null
    var isTone = false
    val sourceList: MutableList<ParticleSource> = mutableListOf()

    init {
        markName = networkData.name
        markCover = networkData.cover
    }

    /**
     * Fails when localPath is null or its file is missing; with no sources it still returns true
     * and writes no file.
     */
    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        movePath = localPath
        sourcePath = null
        localPath?.apply {
            if (!this.fileExists()) return false
            // The key joins, for each source, its index, its list hash and its mode, then appends
            // the sort id and network id; for two sources it is
            // "0:<hash><mode>1:<hash><mode><sortId><networkId>", and its hash names the file, so
            // unchanged sources reuse an existing file.
            if (sourceList.size > 0) {
                val sb = StringBuilder()
                sourceList.forEachIndexed { index, source ->
                    sb.append("$index:")
                    sb.append(source.list.hashCode())
                    sb.append(source.mode)
                }
                val dstFile = "$subdirectory/${sb.append(sort.id).append(networkData.id).toString().hashCode()}.json"
                sourcePath = dstFile
                val dstPath = PathUtils.joinPath(rootPath, dstFile)
                // A file is written only when none exists under that name, and before writing, the
                // whole subdirectory is deleted and recreated, which removes any other file stored
                // there.
                if (!dstPath.fileExists()) {
                    PathUtils.joinPath(rootPath, subdirectory)?.run {
                        FileUtils.deleteAll(this)
                        DraftHelper.recreateDir(rootPath, subdirectory)
                    }
                    val json = JSONObject().apply {
                        com.dalrivio.veflow.helper.gson.Gson.instance?.run {
                            // Gson output is stored as a string under pointList, which
                            // readTemplateJson reads back with optString; if the Gson instance is
                            // null, an empty object is written.
                            put(KEY_POINT_LIST, toJson(sourceList.toList()))
                        }
                    }
                    FileUtils.writeText2File(json.toString(), dstPath)
                }
            }
            return true
        }
        return false
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        localPath?.let {
            if (!it.fileExists()) return false
            // The destination is named by the hash of the network name, with no extension.
            val dstFile = "$subdirectory/${networkData.name.hashCode()}"
            val isHas = DraftHelper.copyFileOrFolder(File(it), File(rootPath, dstFile))
            if (isHas) movePath = dstFile
            // The source array is written even when the copy failed, but the return value reflects
            // only the copy.
            if (sourceList.size > 0) {
                val pathFile = "$subdirectory/${hashCode()}.json"
                sourcePath = pathFile
                val pathJson = PathUtils.joinPath(rootPath, pathFile)
                val array = JSONArray()
                for (l in sourceList) {
                    array.put(l.toTemplateJson())
                }
                FileUtils.writeText2File(array.toString(), pathJson)
            }
            return isHas
        }
        return false
    }

    /**
     * Only onCopy replaces this object; elsewhere it is mutated in place.
     */
    var particle = Particle()
        private set

    fun getParticle(duration: Float = 0f): Particle {
        particle.setTimeline(0f, duration)
        return particle
    }

    /**
     * localPath is copied from this particle; markName and markCover come from the constructor.
     * Sources are deep-copied, and any copy that returns null is dropped.
     */
    fun onCopy(): ParticleInfo {
        // movePath and sourcePath are not copied, so the copy needs a move call before its JSON is
        // non-null.
        return ParticleInfo(sort, networkData).apply {
            localPath = this@ParticleInfo.localPath
            particle = this@ParticleInfo.particle.copy()
            isTone = this@ParticleInfo.isTone
            for (l in this@ParticleInfo.sourceList) {
                l.deepCopy()?.let { this.sourceList.add(it) }
            }
        }
    }

    override fun toDraftJson(): JSONObject? {
        val json = toTemplateJson()
        json?.run {
            toJson(this)
            put(KEY_SORT_DATA, sort.toJson())
            put(KEY_NETWORK_DATA, networkData.toJson())
        }
        return json
    }

    /**
     * When sourcePath is null, JSONObject.put removes the source key rather than storing null.
     */
    override fun toTemplateJson(): JSONObject? {
        movePath?.run {
            return JSONObject().apply {
                put(KEY_FOLDER_PATH, this@run)
                put(KEY_CATEGORY_ID, sort.id)
                put(KEY_RESOURCE_ID, networkData.id)
                put(KEY_SPEED, particle.speed)
                put(KEY_SIZE, particle.size)
                put(KEY_DENSITY, particle.density)
                put(KEY_CENTER, JsonConverter.pointToJson(particle.gravityOrCenterPoint))
                put(KEY_DISTANCE, particle.distance)
                put(KEY_SOURCE, sourcePath)
            }
        }
        return null
    }

    companion object {
        private const val KEY_NETWORK_DATA = "networkData"
        private const val KEY_SORT_DATA = "sortData"
        private const val KEY_FOLDER_PATH = "folderPath"
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_CATEGORY_ID = "networkCategoryId"
        private const val KEY_SPEED = "speed"
        private const val KEY_SIZE = "size"
        private const val KEY_DENSITY = "density"
        private const val KEY_CENTER = "center"
        private const val KEY_DISTANCE = "distance"
        private const val KEY_SOURCE = "source"
        private const val KEY_POINT_LIST = "pointList"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject, framePath: String?): ParticleInfo? {
            var sort = Sort.readJson(json.optJSONObject(KEY_SORT_DATA))
            var networkData = NetworkData.readJson(json.optJSONObject(KEY_NETWORK_DATA))
            // Without both embedded objects, folderPath is joined onto root, and the category gets
            // only its id.
            val localPath = if (sort == null || networkData == null) {
                val path = CachePathManager.joinPath(root, json.optString(KEY_FOLDER_PATH))
                val categoryId = json.optString(KEY_CATEGORY_ID)
                sort = Sort(categoryId)
                networkData = NetworkData("", json.optString(KEY_RESOURCE_ID))
                path
            } else json.optString(KEY_FOLDER_PATH)
            if (localPath == null || !localPath.fileExists()) return null
            return ParticleInfo(sort, networkData).apply {
                this.localPath = localPath
                particle.apply {
                    speed = json.optDouble(KEY_SPEED).toFloat()
                    size = json.optDouble(KEY_SIZE).toFloat()
                    density = json.optDouble(KEY_DENSITY).toFloat()
                    distance = json.optDouble(KEY_DISTANCE).toFloat()
                    gravityOrCenterPoint = JsonConverter.jsonToPoint(json.optJSONObject(KEY_CENTER))
                }
                readJson(json)
                // The config comes from the cache entry for localPath and is resolved for
                // framePath; it is null when nothing is cached.
                particle.config = ParticleConfigCache.getConfig(localPath)?.getParticleConfig(framePath)
                val sourcePath = CachePathManager.joinPath(root, json.optString(KEY_SOURCE))
                val s = CachePathManager.readTxt(sourcePath, null)
                s?.apply {
                    // An array comes from moveFile's format, and an object holding a pointList
                    // string comes from moveDraft's format.
                    when (val value = JSONTokener(this).nextValue()) {
                        is JSONArray -> {
                            for (i in 0 until value.length()) {
                                sourceList.add(ParticleSource.readTemplateJson(value.optJSONObject(i)))
                            }
                        }

                        is JSONObject -> {
                            com.dalrivio.veflow.helper.gson.Gson.instance?.run {
                                // pointList holds the list as a JSON string, so it is parsed by
                                // Gson with an explicit list type.
                                val l = fromJson<List<ParticleSource>>(value.optString(KEY_POINT_LIST), object : TypeToken<List<ParticleSource?>?>() {}.type)
                                sourceList.addAll(l!!)
                            }
                        }
                    }
                }
            }
        }
    }
}
