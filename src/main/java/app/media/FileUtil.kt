/*
 * Process-wide file helpers: existence and canonical-path lookups that turn IOException into an
 * empty string, recursive folder sizing, and a saved output directory. setSavedDir checks the
 * target against app-private roots and storage permission. It then makes sure the directory exists
 * with a .nomedia marker and stores its canonical path in savedDirPath, which getSavedDir wraps
 * back into a File. Until setSavedDir has stored a path, getSavedDir returns null.
 */
package app.media

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import java.io.File
import java.io.IOException

object FileUtil {

    private var savedDirPath: String? = null

    /**
     * With isDel true the marker is removed instead, but the directory is created either way; a
     * failure to create the marker is only printed.
     */
    fun createNoMediaFile(paramFile: File, isDel: Boolean = false) {
        if (!paramFile.exists()) {
            paramFile.mkdirs()
        }
        val localFile = File(paramFile, ".nomedia")
        if (isDel) {
            if (localFile.exists()) {
                localFile.delete()
            }
        } else if (!localFile.exists()) {
            try {
                localFile.createNewFile()
            } catch (localIOException: IOException) {
                localIOException.printStackTrace()
            }
        }
    }

    fun exists(strFilePath: String): Boolean {
        val file = File(strFilePath)
        return file.exists()
    }

    fun canonicalPathOrEmpty(file: File?): String {
        return try {
            file?.canonicalPath.orEmpty()
        } catch (_: IOException) {
            ""
        }
    }

    fun canonicalPath(path: String): String {
        return canonicalPathOrEmpty(File(path))
    }

    fun joinPath(parent: String?, child: String?): String {
        // A null or empty value on either side yields "", the same result as a path that cannot be
        // resolved.
        if (parent.isNullOrEmpty() || child.isNullOrEmpty()) return ""
        return canonicalPathOrEmpty(File(parent, child))
    }

    fun folderSize(directory: File): Long {
        var length: Long = 0
        val files = directory.listFiles()
        if (files != null) {
            // Recurses into subdirectories; a directory whose listFiles returns null adds 0.
            for (file in files) {
                length += if (file.isDirectory) {
                    folderSize(file)
                } else {
                    file.length()
                }
            }
        }
        return length
    }

    fun getSavedDir(): File? {
        return savedDirPath?.let(::File)
    }

    fun setSavedDir(context: Context, file: File?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && file != null) {
            val externalDir = context.getExternalFilesDir(null)
            val target = canonicalPathOrEmpty(file)

            val localRootPath = externalDir?.parent
            // Throws when the target is under neither the parent of the app's external files dir
            // nor the app's files dir, or that root is unknown, and write permission is not
            // granted. Checked only on API 23 and up.
            if (
                (localRootPath == null ||
                        ((externalDir == null || !target.startsWith(localRootPath)) &&
                                (context.filesDir == null || !target.startsWith(canonicalPathOrEmpty(context.filesDir))))) &&
                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                throw IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. $target")
            }
        }

        // Without an explicit file, falls back to the app's external "pe" directory; if that is
        // unavailable, nothing is created and savedDirPath keeps its previous value.
        val dir = file ?: context.getExternalFilesDir("pe") ?: return
        createNoMediaFile(dir)
        savedDirPath = canonicalPathOrEmpty(dir)
    }

    fun matchesName(src: String, mask: String): Boolean {
        // Names with a leading dot never match, and the mask is a plain substring, so "a.mp4"
        // matches "mp4".
        return !TextUtils.isEmpty(src) &&
                !TextUtils.isEmpty(mask) &&
                !src.startsWith(".") &&
                src.contains(mask)
    }
}
