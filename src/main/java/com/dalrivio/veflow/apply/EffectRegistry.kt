/*
 * Registers animation, recognition effect and subtitle mask resources with AlvaZaHelper once per
 * path and remembers the returned ids. Each register call first checks that the path exists and
 * then looks for an earlier entry in registeredList. On a miss it uses findConfigDir to find the
 * directory that holds config.json, calls the matching AlvaZaHelper method, and records the id
 * only when that id is accepted. All three kinds share one list keyed by the caller's path, and
 * clear() forgets every entry so that later calls register again.
 */
package com.dalrivio.veflow.apply

import android.text.TextUtils
import com.alvaza.AlvaZaHelper
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.veflow.bean.data.AnimInfo
import com.dalrivio.veflow.bean.info.RegisterInfo
import com.dalrivio.veflow.cache.CachePathManager
import java.io.File

/**
 * 职责：管理特效注册表，缓存已注册的 id，避免重复注册；
 * - 动画、识别特效、字幕遮罩
 */
object EffectRegistry {
    /**
     * All three kinds share this list, and it is searched linearly by path; it only grows until
     * clear().
     */
    private val registeredList = ArrayList<RegisterInfo>()


    // 查找包含 config.json 的目录
    private fun findConfigDir(root: String): String? {

        // 指定根路径就是目录
        if (FileUtils.isExist(CachePathManager.joinPath(root, "config.json"))) {
            return root
        }

        // 遍历下一层的所有目录
        File(root).listFiles()?.let { files ->
            for (file in files) {
                // Only one level below root is searched, and the first subdirectory in listFiles
                // order that holds config.json wins.
                if (file.isDirectory && FileUtils.isExist(CachePathManager.toPath(File(file, "config.json")))) {
                    return CachePathManager.toPath(file)
                }
            }
        }

        // 未找到
        return null
    }

    private fun findRegistered(path: String?): RegisterInfo? {
        // A null or empty path never matches.
        if (registeredList.size > 0 && !TextUtils.isEmpty(path)) {
            for (info in registeredList) {
                if (info.path == path) return info
            }
        }
        return null
    }

    fun clear() {
        registeredList.clear()
    }

    private fun addRegistered(info: RegisterInfo) {
        registeredList.add(info)
    }

    /**
     * 注册动画资源并回填 info.animId / info.kok。仅更新可变字段 id、kok，不替换 info。
     */
    fun registerAnim(info: AnimInfo) {
        val localPath = info.localPath ?: return
        if (!FileUtils.isExist(localPath)) return
        val registeredInfo = findRegistered(localPath)
        if (registeredInfo != null) {
            info.animId = registeredInfo.id
            info.isKok = registeredInfo.kok
            return
        }
        val path = findConfigDir(localPath)
        if (path != null) {
            val ainfo = AlvaZaHelper.registerAnim(path)
            // Non-positive ids are neither cached nor written back, so info keeps its previous
            // animId and isKok.
            if (ainfo != null && ainfo.id > 0) {
                addRegistered(RegisterInfo(localPath, ainfo.id, ainfo.isKok))
                info.animId = ainfo.id
                info.isKok = ainfo.isKok
            }
        }
    }

    /**
     * 注册识别特效资源，返回 id
     */
    fun registerEffect(path: String?): Int {
        if (path != null) {
            if (!FileUtils.isExist(path)) return 0
            val info = findRegistered(path)
            if (info != null) return info.id

            var id = 0
            val newPath = findConfigDir(path)
            if (newPath != null) {
                val einfo = AlvaZaHelper.registerEffect(newPath)
                if (einfo != null) {
                    id = einfo.id
                    // id 为 65557 时以负值返回，并同样登记
                    if (65557 == id) id = -65557

                    // Other zero or negative ids still reach the caller but are not recorded, so a
                    // later call tries AlvaZaHelper again.
                    if (id > 0 || id == -65557) {
                        addRegistered(RegisterInfo(path, id))
                    }
                }
            }
            return id
        }
        return 0
    }

    /**
     * 注册字幕遮罩资源，返回 id
     */
    fun registerMask(path: String?): Int {
        if (path != null) {
            if (!FileUtils.isExist(path)) return 0
            val info = findRegistered(path)
            if (info != null) return info.id

            var id = 0
            val newPath = findConfigDir(path)
            if (newPath != null) {
                id = AlvaZaHelper.registerMask(newPath)
                // Same rule as registerEffect, without the special case: only positive ids are
                // recorded.
                if (id > 0) addRegistered(RegisterInfo(path, id))
            }
            return id
        }
        return 0
    }
}
