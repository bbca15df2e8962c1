/*
 * Turns file paths and URI strings into content or file URIs for sharing and reading, and turns
 * URIs back into paths. Strings that UriUtils reports as URIs are parsed as they are. Plain paths
 * are first looked up in MediaStore by display name alone, and the image and video variants insert
 * a new MediaStore row when none matches. If MediaStore yields nothing, a FileProvider URI is
 * built with the given authority. Below Android N, a plain file URI is returned instead. No state
 * is kept between calls.
 */
package app.media

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.alvaza.utils.UriUtils
import java.io.File

object MediaUriResolver {
    /**
     * 根据Uri获取文件的绝对路径
     */
    @JvmStatic
    fun getPathFromUri(context: Context, uri: Uri): String? {
        // Any exception becomes null, so failing to resolve returns null rather than throwing.
        return try {
            UriUtils.getUriLegacyPath(context, uri)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 将 uri 或本地路径转换为本地路径
     */
    @JvmStatic
    fun toLocalPath(context: Context, pathOUri: String): String? {
        // Only strings beginning with content or file go through URI resolution. Everything else
        // is returned unchanged as though it were already a path.
        return if (pathOUri.startsWith("content") || pathOUri.startsWith("file")) {
            getPathFromUri(context, Uri.parse(pathOUri))
        } else pathOUri
    }

    /**
     * 通过文件名查找文件的uri，若找到则返回，否则返回null
     */
    private fun findFileUri(context: Context, filePath: String): Uri? {
        // From API Q the external volume is named through the VOLUME_EXTERNAL constant; older
        // versions pass the volume name directly.
        val collection =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
            } else {
                MediaStore.Files.getContentUri("external")
            }

        val projection = arrayOf(MediaStore.Files.FileColumns._ID)
        // Matching uses the file name alone, so a same-named file in another folder also matches.
        // With several matches, the first row returned wins, since no sort order is given.
        val selection =
            "${MediaStore.Files.FileColumns.DISPLAY_NAME} = ?"
        val selectionArgs = arrayOf(File(filePath).name)
        context.contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            return if (cursor.moveToFirst()) {
                // Returning from inside use still closes the cursor; the id is appended to the
                // same collection that was queried.
                val id =
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL, id)
                } else {
                    MediaStore.Files.getContentUri("external", id)
                }
            } else null
        }

        // Only reached when the resolver gives no cursor; a cursor without rows has already
        // returned null inside use.
        return null
    }

    /**
     * 通过文件名查找文件的uri，若找到则返回，否则新增在指定的目录下并返回。
     *
     * Find a uri by file name, if found, return it. Otherwise, add it to the specified directory and return it
     *
     */
    private fun findOrInsertImageUri(context: Context, filePath: String): Uri? {
        val collection =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }

        val projection = arrayOf(MediaStore.Images.Media._ID)
        val selection =
            "${MediaStore.Images.Media.DISPLAY_NAME} = ?"
        val selectionArgs = arrayOf(File(filePath).name)
        var imageUri: Uri? = null

        context.contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            imageUri = if (cursor.moveToFirst()) {
                val idColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val id = cursor.getLong(idColumn)
                ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    id
                )
            } else {
                null
            }
        }
        // No match, or no cursor at all, leads to inserting a new image row for this name and
        // folder.
        if (imageUri == null) {
            val contentValues = ContentValues().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q the folder relative to external storage goes into RELATIVE_PATH; before Q the path is written to DATA.
                    val storageRoot = Environment.getExternalStorageDirectory().absolutePath
                    // Example: with storage root /sdcard and file /sdcard/Pictures/App/a.jpg, the
                    // parent loses the root and the leading slash and gains a trailing slash,
                    // giving Pictures/App/. A parent outside the root keeps its whole path minus
                    // the leading slash.
                    put(MediaStore.Images.Media.RELATIVE_PATH, (File(filePath).parent ?: "").removePrefix(storageRoot).trimStart('/') + "/")
                } else {
                    put(MediaStore.Images.Media.DATA, filePath)
                }

                put(
                    MediaStore.Images.Media.DISPLAY_NAME,
                    File(filePath).name
                )
            }
            // An insert that throws is reported as null, and toShareUri then falls back to
            // FileProvider.
            imageUri = try {
                context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
            } catch (e: Exception) {
                null
            }
        }
        return imageUri
    }

    /**
     * 通过文件名查找文件的uri，若找到则返回，否则新增在指定的目录下并返回。
     *
     * Find a uri by file name, if found, return it. Otherwise, add it to the specified directory and return it
     *
     */
    private fun findOrInsertVideoUri(context: Context, filePath: String): Uri? {
        val collection =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            } else {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }

        val projection = arrayOf(MediaStore.Video.Media._ID)
        val selection =
            "${MediaStore.Video.Media.DISPLAY_NAME} = ?"
        val selectionArgs = arrayOf(File(filePath).name)
        var videoUri: Uri? = null

        context.contentResolver.query(
            collection, projection, selection, selectionArgs, null
        )?.use { cursor ->
            videoUri = if (cursor.moveToFirst()) {
                val idColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val id = cursor.getLong(idColumn)
                ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id
                )
            } else {
                null
            }
        }

        // Same insert as for images, but into the video table, so toVideoUri registers the path as
        // a video.
        if (videoUri == null) {
            val contentValues = ContentValues().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val storageRoot = Environment.getExternalStorageDirectory().absolutePath
                    put(MediaStore.Video.Media.RELATIVE_PATH, (File(filePath).parent ?: "").removePrefix(storageRoot).trimStart('/') + "/")
                } else {
                    put(MediaStore.Video.Media.DATA, filePath)
                }

                put(MediaStore.Video.Media.DISPLAY_NAME, File(filePath).name)
            }

            videoUri = try {
                context.contentResolver.insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues
                )
            } catch (e: Exception) {
                null
            }
        }
        return videoUri
    }

    @JvmStatic
    fun isUri(uriString: String): Boolean = UriUtils.isUri(uriString)

    fun toShareUri(
        context: Context,
        pathOrUri: String?,
        authority: String = "com.example.app.fileprovider",
    ): Uri? {
        // A null input gives null, and a URI string is parsed without any MediaStore lookup.
        if (pathOrUri == null) return null
        if (isUri(pathOrUri)) return Uri.parse(pathOrUri)
        // From Android N, exposing a file URI to another app throws FileUriExposedException, so
        // this branch uses a MediaStore image row or a FileProvider URI. Every plain path is
        // treated as an image here. getUriForFile throws IllegalArgumentException for files
        // outside the provider's configured paths, and nothing here catches it.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findOrInsertImageUri(context, pathOrUri) ?: FileProvider.getUriForFile(
                context,
                authority,
                File(pathOrUri)
            )
        } else {
            Uri.fromFile(File(pathOrUri))
        }
    }

    fun toFileUri(
        context: Context,
        path: String,
        authority: String = "com.example.app.fileprovider",
    ): Uri? {
        if (isUri(path)) {
            return Uri.parse(path)
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Unlike the share and video paths, this only searches the generic Files collection
            // and never inserts. A file unknown to MediaStore goes straight to FileProvider.
            findFileUri(context, path) ?: FileProvider.getUriForFile(
                context,
                authority,
                File(path)
            )
        } else {
            Uri.fromFile(File(path))
        }
    }

    fun toVideoUri(
        context: Context,
        path: String,
        authority: String = "com.example.app.fileprovider",
    ): Uri? {
        if (isUri(path)) return Uri.parse(path)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Works like toShareUri but for videos and with a non-null path. A missing video row
            // is inserted before FileProvider is tried.
            findOrInsertVideoUri(context, path) ?: FileProvider.getUriForFile(
                context,
                authority,
                File(path)
            )
        } else {
            Uri.fromFile(File(path))
        }
    }
}
