/*
 * Directory paths live in shared mutable fields that stay null until initDirs succeeds, so the
 * resolve methods depend on it having run first. initDirs picks a root, passes each subfolder to
 * FileUtil.createNoMediaFile and stores its canonical path; the resolvers then join file names
 * onto those paths.
 */
package com.lannovo.album.storage

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.media.FileUtil
import java.io.File

/**
 * Resolves the working directories and target file paths, and checks the
 * storage permission for a custom work path.
 */
object StorageManager {
    private var rootDir: String? = null
    private var videoDir: String? = null
    private var imageDir: String? = null
    private var fontDir: String? = null

    fun resolveImagePath(name: String): String? = FileUtil.joinPath(imageDir, name)

    /**
     * Names come from the id's hashCode here and in resolveVideoPath, so id "a" gives 97.ttf,
     * negative hashes keep their minus sign and colliding ids share one file.
     */
    fun resolveFontPath(id: String): String? {
        val filename = id.hashCode().toString() + ".ttf"
        return FileUtil.joinPath(fontDir, filename)
    }

    fun resolveVideoPath(id: String): String? {
        val filename = id.hashCode().toString() + ".mp4"
        return FileUtil.joinPath(videoDir, filename)
    }

    fun initDirs(context: Context, workPath: File? = null) {
        // Runs only once: after rootDir is set, later calls are ignored, even with a different
        // workPath.
        if (rootDir != null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && workPath != null) {
            val externalFilesDir: File? = context.getExternalFilesDir(null)
            val path = FileUtil.canonicalPathOrEmpty(workPath)
            val externalParent = externalFilesDir?.parent
            // Once externalParent is non-null this reduces to the path not starting with it; an
            // unknown parent counts as outside.
            val outsideAppDirs =
                externalParent == null || ((externalFilesDir == null || !path.startsWith(externalParent)) && (context.filesDir == null || !path.startsWith(
                    externalParent
                )))
            if (outsideAppDirs && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                throw IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. $path")
            }
        }
        // If every source is null, nothing is set and a later call can try again.
        val content = workPath ?: FileUtil.getSavedDir() ?: context.getExternalFilesDir("pe")
        ?: return
        FileUtil.createNoMediaFile(content)
        rootDir = FileUtil.canonicalPathOrEmpty(content)
        val downloadDir = File(rootDir, "download/")
        FileUtil.createNoMediaFile(downloadDir)
        FileUtil.canonicalPathOrEmpty(downloadDir)
        val video = File(rootDir, "video/")
        FileUtil.createNoMediaFile(video)
        videoDir = FileUtil.canonicalPathOrEmpty(video)
        val image = File(rootDir, "image/")
        FileUtil.createNoMediaFile(image)
        imageDir = FileUtil.canonicalPathOrEmpty(image)
        val ttf = File(rootDir, "ttf/")
        FileUtil.createNoMediaFile(ttf)
        fontDir = FileUtil.canonicalPathOrEmpty(ttf)
    }

    fun isPathValid(path: String?): Boolean = if (path != null) FileUtil.exists(path) else false
}
