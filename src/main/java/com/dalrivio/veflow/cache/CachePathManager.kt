/*
 * Holds, after one init call, canonical paths to a root cache directory and its per-resource
 * subdirectories, and turns URLs or names into file paths inside them. init must run before the
 * path getters, clear methods and getCacheSizeMb are useful, because every directory field starts
 * as null and those methods read the fields. URL-based names come from hashUrl, so the same URL
 * always maps to the same file. The clear methods and getCacheSizeMb work only on the temp,
 * download and template directories. readTxt and getParentDir share resolvePath, which searches a
 * directory a limited depth down for a named file.
 */
package com.dalrivio.veflow.cache

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.media.FileUtil
import app.media.fileExists
import com.alvaza.base.lib.utils.FileUtils
import java.io.File

object CachePathManager {

    /**
     * A non-null rootDir is what init checks to return early.
     */
    private var rootDir: String? = null
    private var animDir: String? = null
    private var fontDir: String? = null
    private var tempDir: String? = null
    private var musicDir: String? = null
    private var filterDir: String? = null
    private var effectDir: String? = null
    private var subtitleDir: String? = null
    private var mediaDir: String? = null
    private var maskDir: String? = null
    private var stickerDir: String? = null
    private var flowerDir: String? = null
    private var particleDir: String? = null
    private var assetDir: String? = null
    private var templateDir: String? = null
    private var downloadDir: String? = null
    private var draftDir: String? = null


    /**
     * 初始化各缓存目录，已初始化时直接返回。
     */
    fun init(context: Context, parent: File? = null) {
        // Later calls do nothing, even when they pass a different parent.
        if (rootDir != null) return
        // Only a caller-supplied parent on API 23 and above is checked. A path under the parent of
        // getExternalFilesDir, or under the parent of filesDir, counts as the app's own storage
        // and needs no permission. Any other path throws IllegalAccessError unless
        // WRITE_EXTERNAL_STORAGE is granted. If getExternalFilesDir returns null, no path counts
        // as the app's own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && parent != null) {
            val savedDir = toPath(parent)
            val internalParent = context.getExternalFilesDir(null)?.parent
            val isInternalSandbox = internalParent != null && (
                savedDir?.startsWith(internalParent) == true
                    || (context.filesDir != null && toPath(context.filesDir.parentFile)?.let { savedDir?.startsWith(it) } == true)
            )
            if (!isInternalSandbox && context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                throw IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. $savedDir")
            }
        }
        // The root comes from parent first, then FileUtil.getSavedDir(), then the external files
        // dir "pe". If all three are null, init returns and every directory field stays null.
        val root = parent ?: FileUtil.getSavedDir()
        ?: context.getExternalFilesDir("pe") ?: return
        ensureDir(root)
        rootDir = toPath(root)

        // Each subdirectory is created through ensureDir and then stored as a canonical path,
        // which toPath turns into null if it resolves to empty.
        val draft = File(rootDir, "draft/")
        ensureDir(draft)
        draftDir = toPath(draft)
        val download = File(rootDir, "download/")
        ensureDir(download)
        downloadDir = toPath(download)
        val asset = File(rootDir, "asset/")
        ensureDir(asset)
        assetDir = toPath(asset)
        val filter = File(rootDir, "filter/")
        ensureDir(filter)
        filterDir = toPath(filter)
        val effect = File(rootDir, "effect/")
        ensureDir(effect)
        effectDir = toPath(effect)
        val sticker = File(rootDir, "sticker/")
        ensureDir(sticker)
        stickerDir = toPath(sticker)
        val subtitle = File(rootDir, "subtitle/")
        ensureDir(subtitle)
        subtitleDir = toPath(subtitle)

        val temp = File(rootDir, "temp/")
        ensureDir(temp)
        tempDir = toPath(temp)


        val mask = File(rootDir, "mask/")
        ensureDir(mask)
        maskDir = toPath(mask)
        val flower = File(rootDir, "flower/")
        ensureDir(flower)
        flowerDir = toPath(flower)
        val ttf = File(rootDir, "ttf/")
        ensureDir(ttf)
        fontDir = toPath(ttf)
        val anim = File(rootDir, "anim/")
        ensureDir(anim)
        animDir = toPath(anim)
        val music = File(rootDir, "music/")
        ensureDir(music)
        musicDir = toPath(music)
        val template = File(rootDir, "template/")
        ensureDir(template)
        templateDir = toPath(template)
        val media = File(rootDir, "media/")
        ensureDir(media)
        mediaDir = toPath(media)
        val particle = File(rootDir, "particle/")
        ensureDir(particle)
        particleDir = toPath(particle)

    }


    fun isValid(path: String?): Boolean {
        return path != null && fileExists(path)
    }


    /**
     * 判断路径是否是存在的文件（不递归子目录）。
     */
    @JvmStatic
    fun isLocalFile(path: String?): Boolean {
        // Directories and missing paths both give false.
        return path != null && File(path).isFile
    }

    /**
     * 移动文件，目标已存在时先删除。
     * @return 目标路径，失败返回 null
     */
    fun moveFile(srcPath: String, dstPath: String?): String? {
        val src = File(srcPath)
        if (!src.exists() || !src.isFile || dstPath == null) return null
        val dst = File(dstPath)
        // An existing destination is deleted before the rename. If renameTo then fails, that file
        // is already gone and null is returned.
        if (dst.exists()) dst.delete()
        if (!src.renameTo(dst)) return null
        return toPath(dst)
    }

    /**
     * 读取文本文件内容，支持递归查找文件。
     */
    fun readTxt(path: String?, fileName: String?): String? {
        if (path.isNullOrEmpty()) return null
        val f = File(path)
        // A path that is already a file is read directly, and fileName is ignored.
        if (f.isFile) return FileUtils.readTxtFile(f)
        val resolved = resolvePath(path, fileName) ?: return null
        return FileUtils.readTxtFile(resolved)
    }

    /**
     * 根据 fileName 在 file 或其子文件夹中递归查找。
     *
     * 遍历顺序：先完成当前目录层级的查找，再进入子目录查找。
     * 每进入一个子目录计数加一，计数达到 3 时不再查找，找到即停止。
     */
    private fun findFileRecursive(file: File?, fileName: String?, depth: Int): String? {
        // The depth starts at 0 for the given directory. Its files are checked at 0, a child
        // directory's files at 1, and a grandchild's at 2. A call at depth 3 returns at once, so
        // matches at most two directory levels below the start are found.
        if (file == null || fileName == null || depth >= 3) return null
        if (file.isFile) {
            return if (FileUtil.matchesName(file.name, fileName)) toPath(file) else null
        }
        val files = file.listFiles()
        if (files == null || files.isEmpty()) return null
        // 当前层先找同级文件
        for (f in files) {
            if (f.isFile && FileUtil.matchesName(f.name, fileName)) {
                return toPath(f)
            }
        }
        // 再进入子目录
        var level = depth
        for (f in files) {
            // Folders named __MACOSX are never searched.
            if (f.isDirectory && f.name != "__MACOSX") {
                level = depth + 1
                // The search is depth-first in listFiles order, which java.io.File does not
                // guarantee, and the first non-empty match wins.
                val result = findFileRecursive(f, fileName, level)
                if (!result.isNullOrEmpty()) return result
            }
        }
        return null
    }

    fun ensureDir(path: File, noMedia: Boolean = false) {
        FileUtil.createNoMediaFile(path, noMedia)
    }

    /**
     * 清空 temp、download、template 目录。
     */
    fun clearTempDirs() {
        // Each directory is deleted and then recreated, so the stored paths stay usable by the
        // getters afterwards.
        tempDir?.let { deleteRecursive(File(it)); ensureDir(File(it)) }
        downloadDir?.let { deleteRecursive(File(it)); ensureDir(File(it)) }
        templateDir?.let { deleteRecursive(File(it)); ensureDir(File(it)) }
    }

    /**
     * 清空 temp 目录。
     */
    fun clearTemp() {
        tempDir?.let { deleteRecursive(File(it)); ensureDir(File(it)) }
    }


    // ---- 递归删除 ----
    fun deleteRecursive(file: File) {
        if (!file.exists()) return
        try {
            // Files and empty directories are deleted directly. A non-empty directory has its
            // children deleted first, because File.delete fails on a non-empty directory.
            if (file.isFile || file.list()?.size == 0) {
                file.delete()
                return
            }
            val files = file.listFiles()
            if (files != null && file.length() > 0) {
                for (child in files) {
                    deleteRecursive(child)
                }
            }
            file.delete()
        } catch (e: Exception) {
            // Exceptions are only printed, so a partial delete ends silently.
            e.printStackTrace()
        }
    }

    /**
     * 获取所有可清理文件的总大小（单位 MB）。
     * 包括 temp、download、template 目录。
     */
    fun getCacheSizeMb(): Float {
        var total = 0f
        tempDir?.let { total += FileUtil.folderSize(File(it)).toFloat() }
        downloadDir?.let { total += FileUtil.folderSize(File(it)).toFloat() }
        templateDir?.let { total += FileUtil.folderSize(File(it)).toFloat() }
        // The total is divided by 1,000,000, not 1,048,576; for example, a total of 2,500,000
        // gives 2.5.
        return total / 1000 / 1000
    }

    /**
     * 获取 path 或其中查找到的 assetName 文件的父目录。
     */
    fun getParentDir(path: String?, assetName: String?): String? {
        // The directory returned is the parent of path itself when assetName is empty or path is a
        // file; otherwise it is the parent of the file found inside path.
        val resolved = resolvePath(path, assetName) ?: return null
        return File(resolved).parent
    }

    // ---- 通用拼接方法 ----

    fun toPath(file: File?): String? {
        // An empty canonical path becomes null, so callers test for null, never for "".
        val p = FileUtil.canonicalPathOrEmpty(file)
        return if ("" == p) null else p
    }

    fun normalizePath(path: String): String? {
        val p = FileUtil.canonicalPath(path)
        return if ("" == p) null else p
    }

    fun joinPath(baseDir: String?, name: String?): String? {
        val p = FileUtil.joinPath(baseDir, name)
        return if ("" == p) null else p
    }

    // ---- 各资源类型子目录路径 ----

    fun getDownloadPath(url: String): String? {
        // The file name is the decimal String.hashCode of the URL and may be negative, for example
        // "-1234567". No extension is added here; getMusicPath is the only one that appends
        // ".mp3".
        return joinPath(downloadDir, hashUrl(url))
    }

    fun getDownloadPathByName(name: String): String? {
        return joinPath(downloadDir, name)
    }

    fun getAssetPath(url: String): String? {
        return joinPath(assetDir, hashUrl(url))
    }

    fun getFilterPath(url: String): String? {
        return joinPath(filterDir, hashUrl(url))
    }

    fun getEffectPath(url: String): String? {
        return joinPath(effectDir, hashUrl(url))
    }

    fun getStickerPath(url: String): String? {
        return joinPath(stickerDir, hashUrl(url))
    }


    fun getTempFile(name: String): String? {
        return joinPath(tempDir, name)
    }

    fun getTempPath(name: String): String? {
        return joinPath(tempDir, name)
    }

    fun getSubtitlePath(url: String): String? {
        return joinPath(subtitleDir, hashUrl(url))
    }

    fun getParticlePath(url: String): String? {
        return joinPath(particleDir, hashUrl(url))
    }

    fun getFontPath(url: String): String? {
        return joinPath(fontDir, hashUrl(url))
    }

    fun getAnimPath(url: String): String? {
        return joinPath(animDir, hashUrl(url))
    }

    fun getMusicPath(url: String): String? {
        return joinPath(musicDir, hashUrl(url) + ".mp3")
    }

    fun getMaskPath(url: String): String? {
        return joinPath(maskDir, hashUrl(url))
    }

    fun getFlowerPath(url: String): String? {
        return joinPath(flowerDir, hashUrl(url))
    }

    fun getTemplatePath(name: String, id: Long): String? {
        // The name and id are concatenated before hashing; for example, name "a" with id 7 hashes
        // "a7". This path is built through File and toPath rather than joinPath.
        return toPath(File(templateDir, "$name$id".hashCode().toString()))
    }

    fun getMediaPath(name: String): String? {
        return joinPath(mediaDir, name)
    }

    // ---- 工具方法 ----

    /**
     * 在草稿目录下创建以 name 的哈希值命名的目录，重名时追加序号。
     */
    fun createDraftFile(name: String): String? {
        // The plain hash is tried first, then the hash with 0, 1, 2 and so on appended until a
        // free name is found. For example, if the hash is 42 and "42" exists, "420" is tried next,
        // then "421".
        val hashcode = name.hashCode()
        var file = File(draftDir, hashcode.toString())
        var i = 0
        while (file.exists()) {
            file = File(draftDir, "$hashcode$i")
            i++
        }
        ensureDir(file)
        return toPath(file)
    }


    /**
     * 当 fileName 为空或 path 是文件时，返回原始 path；
     * 否则在 path 目录中递归查找 fileName，找不到返回 null。
     */
    private fun resolvePath(path: String?, fileName: String?): String? {
        // With no fileName the path is returned unchanged. A directory path is searched from depth
        // 0. A file path or a null path is returned as is.
        if (fileName.isNullOrEmpty()) return path
        if (path != null) {
            val file = File(path)
            if (!file.isFile) return findFileRecursive(file, fileName, 0)
        }
        return path
    }

    @JvmStatic
    fun hashUrl(url: String): String {
        // String.hashCode is fixed by the Java specification, so the same URL gives the same name
        // across runs.
        return url.hashCode().toString()
    }
}
