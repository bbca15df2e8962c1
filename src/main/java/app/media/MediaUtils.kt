/*
 * Collects Android media helpers: decoding bitmaps from a content URI or a file path, screen and
 * density measurements, writing images and videos into the shared MediaStore, hashing content,
 * clipboard and cache-key utilities, and a lazily loaded permission lookup. decodeBitmap relies on
 * getFileDescriptor to choose between the URI route and the path route. The pre-Q branch of
 * saveVideoToGallery feeds insertVideoRecord. On Android Q and later, the gallery savers follow an
 * insert-pending, copy, then clear-pending sequence against the ContentResolver. The only shared
 * state is the cached permission list, which the first successful read fills and later
 * findPermission calls reuse.
 */
package app.media

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.lannovo.R
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.VideoConfig
import com.dalrivio.common.bean.Permission
import com.dalrivio.common.helper.DebugLog

import java.io.BufferedInputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.internal.and

object MediaUtils {

    /**
     * Cache for findPermission. It stays empty until a read yields at least one entry, so an empty
     * or unreadable file is read again on the next call.
     */
    private val permissions: MutableList<Permission> = ArrayList()
    /**
     * Single shared generator backing randomToken.
     */
    private val RANDOM = SecureRandom()

    /**
     * Renders each byte as exactly two hex digits, so a 16-byte MD5 digest becomes 32 characters.
     */
    private fun toHexString(bytes: ByteArray): String {
        val result = StringBuilder()
        for (aByte in bytes) {
            // Masking widens the signed byte to 0..255, so -1 becomes 255 ("ff") rather than a
            // sign-extended negative value.
            var hex = Integer.toHexString(aByte and 0xFF)

            // Values below 16 give one digit: 10 yields "a", which is padded to "0a" to keep the
            // fixed width.
            if (hex.length == 1) {
                hex = "0" + hex
            }

            result.append(hex)
        }
        return result.toString().lowercase(Locale.ROOT)
    }

    @JvmStatic
    fun decodeBitmap(context: Context, pathOUri: String, opts: BitmapFactory.Options? = null): Bitmap? {
        // A descriptor is obtained only for strings the resolver treats as URIs; anything else
        // falls through to decoding the string as a file path. BitmapFactory returns null when the
        // data cannot be decoded.
        val fd = getFileDescriptor(context, pathOUri)
        return if (fd != null) {
            BitmapFactory.decodeFileDescriptor(fd, null, opts)
        } else {
            BitmapFactory.decodeFile(pathOUri, opts)
        }

    }

    /**
     * Uses the system density rather than the context's. Adding 0.5 before truncation rounds to
     * the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    @JvmStatic
    fun dpToPx(dp: Float) = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /**
     * Opens the URI read-only and returns its descriptor. Plain paths, resolver failures and any
     * other exception all produce null after logging, which lets callers fall back to path-based
     * access.
     */
    @JvmStatic
    fun getFileDescriptor(context: Context, uriString: String): FileDescriptor? {
        try {
            return if (MediaUriResolver.isUri(uriString)) {
                context.contentResolver.openFileDescriptor(Uri.parse(uriString), "r")
            } else {
                null
            }?.fileDescriptor
        } catch (e: FileNotFoundException) {
            DebugLog.log(e)
        } catch (e: Exception) {
            DebugLog.log(e)
        }
        return null
    }

    /**
     * Reports the default display's height in pixels as filled in by getMetrics.
     */
    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    /**
     * Concatenates, then hashes, so the key is a decimal Int string that may be negative. Pairs
     * with the same concatenation, such as "ab"+"c" and "a"+"bc", share a key.
     */
    @JvmStatic
    fun makeCacheKey(model: String, url: String) = (model + url).hashCode().toString()

    /**
     * Draws a uniform value from 0 until 2^130 and prints it in base 32, giving at most 26
     * characters (130 bits at 5 bits per digit). Leading zeros are dropped, so some tokens are
     * shorter.
     */
    @JvmStatic
    fun randomToken() = BigInteger(130, RANDOM).toString(32)

    /**
     * Width counterpart of getScreenHeight, read from the same default display metrics.
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    /**
     * Registers an existing file with the external video collection using raw column names, with
     * the app name filling title, artist and description. The resulting URI is discarded.
     */
    @JvmStatic
    fun insertVideoRecord(
        context: Context,
        path: String?,
        duration: Int,
        width: Int,
        height: Int,
    ) {
        val values = ContentValues().apply {
            val appName = context.getString(R.string.app_name)
            put("title", appName)
            // _data holds the file's absolute path, which ties the row to the file on disk.
            put("_data", path)
            put("mime_type", "video/mp4")
            put("artist", appName)
            // The timestamp is stored as the text form of epoch milliseconds.
            put("datetaken", System.currentTimeMillis().toString())
            put("description", appName)
            put("duration", duration)
            put("width", width)
            put("height", height)
        }
        context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
    }

    /**
     * 文件写入相册
     */
    @JvmStatic
    fun saveImageToGallery(context: Context, path: String, mime: String = "image/*"): Uri? {
        // From Android Q the file's bytes are copied into a new MediaStore item under DCIM.
        // Earlier versions only register the existing path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val sourceFile = File(path)

            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, sourceFile.name)
                put(MediaStore.Images.Media.MIME_TYPE, mime)
                put(MediaStore.Images.Media.TITLE, "")
                put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
                put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_DCIM}")
                // IS_PENDING = 1 hides the new item from other apps until the copy finishes and
                // the flag is cleared below.
                put(MediaStore.Images.Media.IS_PENDING, 1)
                put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
                put(MediaStore.Images.Media.ORIENTATION, 0)
            }

            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            // A null insert result skips the copy and returns null.
            if (uri != null) {
                var input: BufferedInputStream? = null
                var output: OutputStream? = null
                try {
                    input = BufferedInputStream(FileInputStream(sourceFile))
                    output = resolver.openOutputStream(uri)
                    if (output != null) {
                        // Copies in 4 KB chunks until read reports end of stream with -1.
                        val lenght = 4 * 1024
                        val bufffer = ByteArray(lenght)
                        var readed: Int
                        while ((input.read(bufffer).also { readed = it }) != -1) {
                            output.write(bufffer, 0, readed)
                        }
                        output.flush()

                        // Clearing the pending flag through update publishes the completed item.
                        // The same values object is reused, with only this flag changed.
                        values.put(MediaStore.Images.Media.IS_PENDING, 0)
                        resolver.update(uri, values, null, null)
                    }
                    // An IOException while opening or copying skips this return, and the method
                    // returns null after the finally block.
                    return uri
                } catch (e: IOException) {
                } finally {
                    // Each stream is closed in its own try, so a failure closing the output still
                    // lets the input close.
                    try {
                        output?.close()
                    } catch (e: IOException) {
                        DebugLog.log(e)
                    }
                    try {
                        input?.close()
                    } catch (e: IOException) {
                        DebugLog.log(e)
                    }
                }
            }
            return null
        } else {
            var uri: Uri? = null
            // The whole image is decoded only to fill WIDTH and HEIGHT. If decoding fails, both
            // are put as null.
            val bitmap = decodeBitmap(context, path)
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.TITLE, "")
                put(MediaStore.Images.Media.DISPLAY_NAME, File(path).name)
                put(MediaStore.Images.Media.MIME_TYPE, mime)
                // DATA points the row at the existing file; nothing is copied on this branch.
                put(MediaStore.Images.Media.DATA, path)
                put(MediaStore.Images.Media.WIDTH, bitmap?.width)
                put(MediaStore.Images.Media.HEIGHT, bitmap?.height)
            }
            try {
                uri = context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
                // The intent goes through LocalBroadcastManager, so only receivers registered with
                // it in this process see it.
                uri?.let {
                    LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("com.android.camera.NEW_PICTURE", uri))
                }
            } catch (e: Exception) {
            }
            // Null when the insert returns null or throws.
            return uri
        }
    }

    @JvmStatic
    fun saveVideoToGallery(context: Context, path: String): Uri? {
        // Follows the same pending-insert-then-copy sequence as saveImageToGallery, targeting the
        // video collection with a fixed video/mp4 type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val sourceFile = File(path)

            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, sourceFile.name)
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis())
                put(MediaStore.Video.Media.RELATIVE_PATH, "${Environment.DIRECTORY_DCIM}")
                put(MediaStore.Video.Media.IS_PENDING, 1)
            }

            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)

            if (uri != null) {
                var input: BufferedInputStream? = null
                var output: OutputStream? = null
                try {
                    input = BufferedInputStream(FileInputStream(sourceFile))
                    output = resolver.openOutputStream(uri)
                    if (output != null) {
                        val length = 4 * 1024
                        val buffer = ByteArray(length)
                        var readed: Int
                        while ((input.read(buffer).also { readed = it }) != -1) {
                            output.write(buffer, 0, readed)
                        }
                        output.flush()

                        values.put(MediaStore.Video.Media.IS_PENDING, 0)
                        resolver.update(uri, values, null, null)
                        // Runs only after the copy and the pending-flag update complete, handing
                        // the source path to FileUtils.deleteAll.
                        FileUtils.deleteAll(path)
                    }
                    return uri
                } catch (e: IOException) {
                } finally {
                    try {
                        output?.close()
                    } catch (e: IOException) {
                        DebugLog.log(e)
                    }
                    try {
                        input?.close()
                    } catch (e: IOException) {
                        DebugLog.log(e)
                    }
                }
            }
            return null
        } else {
            // Fills a VideoConfig through VirtualVideo.getMediaInfo, then records the path with
            // the width and height read from that config. Any exception is swallowed.
            try {
                val config = VideoConfig()
                val info = VirtualVideo.getMediaInfo(path, config)
                insertVideoRecord(
                    context,
                    path,
                    scaleToInt(info),
                    config.videoWidth,
                    config.videoHeight
                )
            } catch (e: Exception) {
            }
            // This branch returns null even when the record was inserted.
            return null
        }

    }

    /**
     * Stretches each axis independently: scaling 200x100 to 100x100 gives factors 0.5 and 1.0. The
     * source is recycled afterwards, so callers must not use origin after this call.
     */
    @JvmStatic
    fun scaleBitmap(origin: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val height = origin.height
        val width = origin.width
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)

        if (!origin.isRecycled) {
            origin.recycle()
        }

        return newBM
    }

    fun copyToClipboard(context: Context, text: CharSequence) {
        val clipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the current primary clip with a plain-text clip labelled "text".
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * 计算uri对应文件的md5值
     */
    fun computeMd5(context: Context, uri: Uri): String? {

        // A null stream leaves md5 null. An exception raised while opening is not caught and
        // reaches the caller.
        val inputStream = context.contentResolver.openInputStream(uri)

        var md5: String? = null

        // use closes the stream after hashing, even if reading throws.
        inputStream?.use {
            val buffer = ByteArray(1024)
            val md = MessageDigest.getInstance("MD5")
            var length = 0
            // Loops until read returns -1. A zero-length read adds nothing, and the length > 0
            // check skips the final -1.
            while (length != -1) {
                length = inputStream.read(buffer)

                if (length > 0) {
                    md.update(buffer, 0, length)
                }
            }
            // The digest is 16 bytes, rendered as 32 lowercase hex characters.
            md5 = toHexString(md.digest())
        }
        return md5
    }

    /**
     * Runs on the IO dispatcher, loading the asset list on first use and then scanning for the
     * first entry whose key equals the given key. A null key matches an entry with a null key, and
     * no match yields null.
     */
    suspend fun findPermission(context: Context?, key: String?): Permission? {
        return withContext(Dispatchers.IO) {

            var target: Permission? = null
            if (permissions.isEmpty()) {
                // Reached only while the cache is empty. A null read or an empty list leaves the
                // cache empty for the next call.
                val jsonStr = FileUtils.readTxtFile(context, "asset://permissions.json")
                jsonStr?.let {
                    // PermissionListToken supplies the generic list type Gson needs, because a
                    // class literal cannot carry the element type.
                    val jsonArr =
                        Gson().fromJson<MutableList<Permission>>(
                            jsonStr,
                            PermissionListToken().type
                        )

                    if (jsonArr != null && jsonArr.size > 0) {
                        permissions.addAll(jsonArr)
                    }
                }

            }

            if (permissions.isNotEmpty()) {
                for (one in permissions) {
                    if (key == one.key) {
                        target = one
                        break
                    }
                }
            }
            return@withContext target
        }

    }

    /**
     * Returns true only after the whole source is copied and flushed. Null arguments, an output
     * stream that cannot be opened, a missing source (FileNotFoundException is an IOException) or
     * any copy failure give false.
     */
    fun copyFileToUri(context: Context, srcPath: String?, destUri: Uri?): Boolean {
        if (srcPath != null && destUri != null) {
            var input: BufferedInputStream? = null
            var output: OutputStream? = null
            try {
                input = BufferedInputStream(FileInputStream(srcPath))
                output = context.contentResolver.openOutputStream(destUri)
                if (output != null) {
                    val length = 4 * 1024
                    val buffer = ByteArray(length)
                    var readed: Int
                    while ((input.read(buffer).also { readed = it }) != -1) {
                        output.write(buffer, 0, readed)
                    }
                    output.flush()
                    return true
                }
            } catch (e: IOException) {
                DebugLog.log(e)
            } finally {
                // Both streams are closed in every case, output first, and each close failure is
                // logged separately.
                try {
                    output?.close()
                } catch (e: IOException) {
                    DebugLog.log(e)
                }
                try {
                    input?.close()
                } catch (e: IOException) {
                    DebugLog.log(e)
                }
            }
        }
        return false
    }
}
