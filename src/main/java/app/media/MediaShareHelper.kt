package app.media

import android.app.Activity
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.dalrivio.common.bean.Share
import java.io.File
import java.util.Locale

object MediaShareHelper {

    @JvmStatic
    fun getMimeType(context: Context, pathOrUri: String): String {
        var type: String? = null
        val resolvedPath = if (MediaUriResolver.isUri(pathOrUri)) {
            type = context.contentResolver.getType(Uri.parse(pathOrUri))
            MediaUriResolver.toLocalPath(context, pathOrUri) ?: return type ?: "*/*"
        } else {
            pathOrUri
        }

        val extension = getFileExtension(resolvedPath)
        if (extension != null) {
            // A type found from the extension overrides the resolver's type; the resolver's type
            // survives only when the map knows no such extension.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: type
        }

        if (type == null) {
            // Fallback for paths that getFileExtension skips, such as files that do not exist.
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(resolvedPath)
            type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(fileExtension)
        }

        if (type == null) {
            val retriever = MediaMetadataRetriever()
            // Preset so that a failing setDataSource still leaves a value; a null from
            // extractMetadata is caught by the final elvis.
            type = "*/*"
            try {
                retriever.setDataSource(resolvedPath)
                type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            } catch (_: Exception) {
            } finally {
                try {
                    retriever.release()
                } catch (_: Exception) {
                }
            }
        }
        return type ?: "*/*"
    }

    private fun getFileExtension(pathname: String?): String? {
        var type: String? = null
        if (!TextUtils.isEmpty(pathname)) {
            val file = File(pathname!!)
            // Only an existing regular file yields an extension: "archive.tar.gz" gives "gz", and
            // a name ending in a dot gives null.
            if (file.exists() && !file.isDirectory) {
                val name = file.name
                if (!name.equals("")) {
                    if (!name.endsWith(".")) {
                        val index = name.lastIndexOf(".")
                        if (index != -1) {
                            type = name.substring(index + 1).lowercase(Locale.US)
                        }
                    }
                }
            }
        }
        return type
    }

    @JvmStatic
    fun shareFile(activity: Activity, pathOrUri: String, title: String, rid: Int = -1) {
        val uri = MediaUriResolver.toFileUri(activity, pathOrUri) ?: return
        Share.Builder(activity).apply {
            setContentType("*/*")
            setShareFileUri(uri)
            setTitle(title)
            setRequestCode(rid)
        }.build().share()
    }

    @JvmStatic
    fun shareImage(activity: Activity, pathOrUri: String, title: String, rid: Int = -1) {
        val uri = MediaUriResolver.toShareUri(activity, pathOrUri) ?: return
        Share.Builder(activity).apply {
            setContentType("image/*")
            setShareFileUri(uri)
            setTitle(title)
            setRequestCode(rid)
        }.build().share()
    }

    @JvmStatic
    fun shareVideo(activity: Activity, pathOrUri: String, title: String, rid: Int = -1) {
        val uri = MediaUriResolver.toVideoUri(activity, pathOrUri) ?: return
        Share.Builder(activity).apply {
            setContentType("video/*")
            setShareFileUri(uri)
            setTitle(title)
            setRequestCode(rid)
        }.build().share()
    }
}
