/*
 * Sets up the storage folders once and then builds file paths inside them. init picks a root
 * directory, passes download, video, image and filter subfolders to createNoMediaFile, and caches
 * their canonical paths. The path getters join names onto those cached folders. They depend on
 * init having run first, because until then the folder fields are null.
 */
package e.h.a.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.media.FileUtil
import com.alvaza.base.http.MD5
import java.io.File

object StorageManager {
    private var rootDir: String? = null
    private var videoDir: String? = null
    private var imageDir: String? = null
    private var filterDir: String? = null
    /**
     * The file name is the MD5 of the url, so the file sits in the filter folder next to the
     * id-based filter entries.
     */
    fun getMd5Path(url: String): String {
        return FileUtil.joinPath(filterDir, MD5.getMD5(url))
    }

    fun getFilterPath(id: String): String {
        // This name and the zip name below come from id.hashCode(), so two ids with equal hash
        // codes map to the same path.
        return FileUtil.joinPath(filterDir, "${id.hashCode()}filter")
    }

    fun getZipPath(id: String): String {
        return FileUtil.joinPath(filterDir, "${id.hashCode()}_.zip")
    }

    fun getImagePath(file: String): String {
        return FileUtil.joinPath(imageDir, file)
    }

    fun getVideoDir(): String? {
        return videoDir
    }

    fun getVideoPath(file: String): String {
        return FileUtil.joinPath(videoDir, file)
    }

    /**
     * Runs only once: after rootDir is set, later calls return at once, even when they pass a
     * different savedDirectory.
     */
    fun init(context: Context, savedDirectory: File? = null) {
        if (rootDir != null) return
        //android 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && savedDirectory != null) {
            val externalDir = context.getExternalFilesDir(null)
            val dir = FileUtil.canonicalPathOrEmpty(savedDirectory)
            val parent = externalDir?.parent
            // On Android 6.0 and later, throws when the chosen directory does not start with the
            // parent of the app's external files dir, or that parent is unknown, and it is not
            // inside the app's internal files dir, and write permission is not granted.
            if ((parent == null || externalDir == null || !dir.startsWith(parent))
                        && (context.filesDir == null || !dir.startsWith(FileUtil.canonicalPathOrEmpty(context.filesDir)))
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                throw IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. $dir")
            }
        }
        // The root falls back from savedDirectory to FileUtil.getSavedDir() and then to the "ve"
        // external files subfolder. If all three are null, init returns and every folder field
        // stays null.
        val root = savedDirectory ?: FileUtil.getSavedDir()
        ?: context.getExternalFilesDir("ve") ?: return
        FileUtil.createNoMediaFile(root)
        rootDir = FileUtil.canonicalPathOrEmpty(root)
        val download = File(rootDir, "download/")
        FileUtil.createNoMediaFile(download)
        FileUtil.canonicalPathOrEmpty(download)
        val video = File(rootDir, "video/")
        FileUtil.createNoMediaFile(video)
        videoDir = FileUtil.canonicalPathOrEmpty(video)
        val image = File(rootDir, "image/")
        FileUtil.createNoMediaFile(image)
        imageDir = FileUtil.canonicalPathOrEmpty(image)
        val filter = File(rootDir, "filter/")
        FileUtil.createNoMediaFile(filter)
        filterDir = FileUtil.canonicalPathOrEmpty(filter)
    }

    /**
     * A null path counts as invalid without touching the filesystem.
     */
    fun isPathValid(path: String?): Boolean {
        return path != null && FileUtil.exists(path)
    }
}
