/*
 * Reports free space in whole megabytes for a directory and checks that figure against a threshold
 * of more than 200 MB.
 */
package e.h.a.util

import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import app.media.FileUtil
import com.dalrivio.camera.entry.CameraManager
import java.io.File

object StorageUtils {
    @JvmStatic
    fun getAvailableSpaceMb(path: String): Long {
        var path: String? = path
        var mb: Long = 0
        // An empty path falls back to external storage before Android P, and to the app's external
        // files dir from P onward.
        if (TextUtils.isEmpty(path)) {
            val d =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) Environment.getExternalStorageDirectory() else CameraManager.context
                    .getExternalFilesDir(null)
            path = FileUtil.canonicalPathOrEmpty(d)
        }
        // A path that cannot be written to reports 0 MB rather than its real free space, so
        // hasEnoughSpace returns false for it.
        if (path != null && File(path).canWrite()) {
            val sf = StatFs(path)
            val blockSize = sf.blockSizeLong
            val blockCount = sf.availableBlocksLong
            val bytes = blockSize * blockCount
            val kb = bytes / 1024
            mb = kb / 1024
        }
        return mb
    }

    /**
     * @return true if rootDir has enough space
     */
    @JvmStatic
    fun hasEnoughSpace(rootDir: String): Boolean {
        return getAvailableSpaceMb(rootDir) > 200
    }
}
