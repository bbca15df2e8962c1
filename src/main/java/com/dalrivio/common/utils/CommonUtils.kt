/*
 * Gathers Android helpers used across the app: media-permission lookup, screen metrics and dp
 * conversion, copying files into content URIs, saving images and videos to the shared gallery,
 * bitmap decoding, blurring and scaling, clipboard, MD5 hashing and size formatting. Gallery saves
 * branch on API level. On Q and above they insert a pending MediaStore row under DCIM plus
 * DIR_NAME, stream the file's bytes into it, then clear IS_PENDING. Below Q they insert a row that
 * points at the existing file path. decodeFile and getFileDescriptor accept either a content URI
 * string or a plain path, and the pre-Q image save uses decodeFile in bounds-only mode to fill
 * width and height.
 */
package com.dalrivio.common.utils

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentUris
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
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lannovo.R
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.VideoConfig
import com.alvaza.utils.MiscUtils.s2ms
import com.alvaza.utils.UriUtils
import app.media.MediaUtils
import com.dalrivio.common.CommonInit
import com.dalrivio.common.bean.Permission
import com.dalrivio.common.helper.log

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
import java.text.DecimalFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CommonUtils {
    /**
     * Partial-access permission key, requested only when isAlbum is true on API 34 and above.
     */
    private const val READ_MEDIA_VISUAL_USER_SELECTED =
        "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
    /**
     * The leading slash lets Environment.DIRECTORY_DCIM + DIR_NAME form a relative path such as
     * "DCIM/<root>"; the same value is also written as the gallery TITLE.
     */
    private var DIR_NAME = "/" + CommonInit.ROOT_NAME
    /**
     * One SecureRandom instance, shared by every getRandomId call.
     */
    private val RANDOM: SecureRandom = SecureRandom()

    internal val permissionList = mutableListOf<Permission>()

    /**
     * 检测权限
     *
     * [isAlbum] 是否是相册
     */
    suspend fun checkExternalPermission(
        context: Context,
        permissions: MutableList<Permission>,
        isAlbum: Boolean = false
    ) {
        // On API 34+ album requests, the partial-access entry is appended before the image and
        // video entries, so it comes first in the caller's list; lookups that return null are
        // skipped, and nothing is deduplicated, so reusing a list adds repeats.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && isAlbum) {
            getPermission(context, READ_MEDIA_VISUAL_USER_SELECTED)?.let {
                it.icon = R.drawable.common_ic_permission_storage
                permissions.add(it)
            }
        }
        // Both the device and the app's target API must be at least 33; on such devices a
        // non-album call adds nothing except what the API 34 block above may have added, which
        // itself needs isAlbum.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
            if (!isAlbum) return
            getPermission(context, Manifest.permission.READ_MEDIA_IMAGES)?.let {
                it.icon = R.drawable.common_ic_permission_storage
                permissions.add(it)
            }
            getPermission(context, Manifest.permission.READ_MEDIA_VIDEO)?.let {
                it.icon = R.drawable.common_ic_permission_storage
                permissions.add(it)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.Q) {
            getPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)?.let {
                it.icon = R.drawable.common_ic_permission_storage
                permissions.add(it)
            }
        } else {
            // Pre-Q devices or targets below Q get the write permission first and then the read
            // permission.
            getPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)?.let {
                it.icon = R.drawable.common_ic_permission_storage
                permissions.add(it)
            }
            getPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)?.let {
                it.icon = R.drawable.common_ic_permission_storage
                permissions.add(it)
            }
        }
    }

    /**
     * Runs the lookup on the IO dispatcher and returns its nullable result, which every caller
     * above skips on null.
     */
    suspend fun getPermission(context: Context, key: String): Permission? {
        return withContext(Dispatchers.IO) {
            MediaUtils.findPermission(context, key)
        }
    }

    /**
     * 获取key
     */
    @JvmStatic
    fun getKey(id: String, url: String): String {
        // String hashCode of the concatenation, so different pairs can share a key, e.g.
        // ("ab","c") and ("a","bc"), and the result may be negative such as "-12345".
        val key = (id + url).hashCode()
        return key.toString()
    }

    /**
     * 屏幕宽度
     */
    @JvmStatic
    fun getWidth(context: Context): Int {
        // Reads the default display's metrics through WindowManager; the context must provide
        // WINDOW_SERVICE or the cast throws.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    /**
     * 屏幕高度
     */
    @JvmStatic
    fun getHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.heightPixels
    }


    @JvmStatic
    fun dip2px(dpValue: Float): Int {
        // Uses the system density rather than any context's; the +0.5f rounds positive values,
        // e.g. 10dp at density 2.75 gives 27.5+0.5 → 28, while negative inputs are truncated
        // toward zero (-27.5+0.5 → -27).
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun renameFile(oldFile: String, newFile: String): Boolean {
        val filePath = File(oldFile)
        val newPath = File(newFile)
        // An existing target is deleted before renameTo, so if the rename then fails the old
        // target is gone and the source stays in place.
        if (newPath.exists()) {
            newPath.delete()
        }
        return filePath.renameTo(newPath)
    }

    /**
     * 随机数
     */
    @JvmStatic
    fun getRandomId(): String {
        // 130 random bits rendered in base 32, at most 26 characters (130/5); leading zero bits
        // give a shorter string.
        return BigInteger(130, RANDOM).toString(32)
    }

    /**
     * 向Uri中写入路径上文件
     */
    fun writeFile(context: Context, path: String?, uri: Uri?): Boolean {
        // A null path or URI returns false without opening anything.
        if (path == null || uri == null) return false
        var bis: BufferedInputStream? = null
        var os: OutputStream? = null
        return try {
            bis = BufferedInputStream(FileInputStream(path))
            os = context.contentResolver.openOutputStream(uri)
            // Returning here still runs the finally block, so the input stream is closed.
            if (os == null) {
                return false
            }
            val bs = ByteArray(4096)
            var read: Int
            // The run block assigns read and then yields -1, which is compared with the
            // just-updated read, so the loop stops when read() returns -1.
            while (run {
                    read = bis.read(bs)
                    -1
                } != read) {
                os.write(bs, 0, read)
            }
            os.flush()
            true
        } catch (e: IOException) {
            e.log()
            false
        } finally {
            // Each stream is closed in its own try, so a failing close of the output still lets
            // the input be closed.
            if (os != null) {
                try {
                    os.close()
                } catch (ignore: IOException) {
                    ignore.log()
                }
            }
            if (bis != null) {
                try {
                    bis.close()
                } catch (ignore: IOException) {
                    ignore.log()
                }
            }
        }
    }

    /**
     * 保存图片到相册
     */
    @JvmStatic
    fun savePhoto2Gallery(context: Context, path: String, mime: String = "image/*"): Uri? {
        //10.0以上使用系统Api保存
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var uri: Uri? = null
            val file = File(path)
            val values = ContentValues()
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.name)
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mime)
            // TITLE holds DIR_NAME rather than the file name; DISPLAY_NAME carries the file name.
            values.put(MediaStore.Images.ImageColumns.TITLE, DIR_NAME)
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
            values.put(
                MediaStore.Images.ImageColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + DIR_NAME
            )
            // IS_PENDING=1 keeps the new row hidden from other apps until the bytes are written
            // and the flag is cleared below.
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1)
            // Same key as earlier, so this second put simply overwrites DATE_TAKEN.
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0)
            val resolver = context.contentResolver
            val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            uri = resolver.insert(external, values)
            if (uri != null) {
                var bis: BufferedInputStream? = null
                var os: OutputStream? = null
                try {
                    bis = BufferedInputStream(FileInputStream(file))
                    os = resolver.openOutputStream(uri)
                    if (os != null) {
                        val buffer = ByteArray(4096)
                        var byteCount: Int = 0
                        while (bis.read(buffer).also { byteCount = it } != -1) {
                            os.write(buffer, 0, byteCount)
                        }
                        os.flush()
                        // The pending flag is cleared by reusing the same ContentValues in an
                        // update on the inserted row.
                        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0)
                        resolver.update(uri, values, null, null)
                    }
                    // Also reached when openOutputStream returned null; the URI is then returned
                    // with its row still pending and empty.
                    return uri
                } catch (e: IOException) {
                    e.log()
                    // On a copy failure the inserted row is removed, and the method falls through
                    // to return null after the finally block.
                    resolver.delete(uri, null, null)
                } finally {
                    if (os != null) {
                        try {
                            os.close()
                        } catch (ignore: IOException) {
                            ignore.log()
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close()
                        } catch (ignore: IOException) {
                            ignore.log()
                        }
                    }
                }
            }
            return null
        } else {
            //10.0以下使用系统Api保存
            var url: Uri? = null
            val fileAbsolutePath = path
            val options = BitmapFactory.Options()
            // Bounds-only decode: no pixels are allocated, only outWidth and outHeight are filled
            // for the WIDTH and HEIGHT columns, and the returned bitmap is ignored.
            options.inJustDecodeBounds = true
            decodeFile(context, path, options)
            val values = ContentValues()
            val file: File = File(fileAbsolutePath)
            values.put(MediaStore.Images.Media.TITLE, DIR_NAME)
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mime)
            // Below Q the row points at the existing file through DATA; no bytes are copied.
            values.put(MediaStore.Images.ImageColumns.DATA, fileAbsolutePath)
            values.put(MediaStore.Images.Media.WIDTH, options.outWidth)
            values.put(MediaStore.Images.Media.HEIGHT, options.outHeight)
            try {
                url = context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
                if (url != null) {
                    // The notice is sent as a system broadcast so gallery and camera apps can
                    // receive it.
                    context.sendBroadcast(Intent("com.android.camera.NEW_PICTURE", url))
                }
            } catch (ignore: Exception) {
            }
            // Null when insert returned null or any exception was swallowed above.
            return url
        }
    }

    /**
     * 保存视频到相册
     */
    @JvmStatic
    fun saveVideo2Gallery(context: Context, path: String): Uri? {
        //10.0以上使用系统Api保存
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var uri: Uri? = null
            val file = File(path)
            val values = ContentValues()
            // Image column constants are used for a video insert; these names come from the shared
            // MediaColumns, so they match the video table's columns.
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.name)
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/mp4")
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
            values.put(
                MediaStore.Images.ImageColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + DIR_NAME
            )
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1)
            val resolver = context.contentResolver
            val external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            uri = resolver.insert(external, values)
            if (uri != null) {
                var bis: BufferedInputStream? = null
                var os: OutputStream? = null
                try {
                    bis = BufferedInputStream(FileInputStream(file))
                    os = resolver.openOutputStream(uri)
                    if (os != null) {
                        val buffer = ByteArray(4096)
                        var byteCount: Int = 0
                        while (bis.read(buffer).also { byteCount = it } != -1) {
                            os.write(buffer, 0, byteCount)
                        }
                        os.flush()
                        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0)
                        resolver.update(uri, values, null, null)
                        // Unlike the photo save, the source file is deleted once its bytes are in
                        // the gallery and the row is published.
                        FileUtils.deleteAll(path)
                    }
                    return uri
                } catch (ignore: IOException) {
                    ignore.log()
                    resolver.delete(uri, null, null)
                } finally {
                    if (os != null) {
                        try {
                            os.close()
                        } catch (ignore: IOException) {
                            ignore.log()
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close()
                        } catch (ignore: IOException) {
                            ignore.log()
                        }
                    }
                }
            }
            return null
        } else {
            //10.0以下使用系统Api保存
            var uri: Uri? = null
            try {
                // The config is passed into getMediaInfo and its width and height are read
                // afterward; the returned value goes through s2ms to become the duration.
                val config = VideoConfig()
                insertToGallery(
                    context,
                    path,
                    s2ms(VirtualVideo.getMediaInfo(path, config)),
                    config.videoWidth,
                    config.videoHeight
                )
                // insertToGallery does not return the new URI, so the row is looked up again by
                // its DATA path; the descending _ID order picks the newest match when the path was
                // inserted more than once.
                context.contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Video.Media._ID),
                    MediaStore.Video.VideoColumns.DATA + "=?",
                    arrayOf(path),
                    MediaStore.Video.Media._ID + " DESC"
                )?.use {
                    if (it.moveToFirst()) {
                        uri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            it.getLong(0)
                        )
                    }
                }
            } catch (ignore: Exception) {
            }
            // Null when no row matched or when any exception in this branch was swallowed.
            return uri
        }
    }

    @JvmStatic
    fun insertToGallery(context: Context, path: String?, duration: Int, width: Int, height: Int) {
        val value = ContentValues()
        // The app name fills TITLE, ARTIST and DESCRIPTION alike.
        val name = context.getString(R.string.app_name)
        value.put(MediaStore.Video.VideoColumns.TITLE, name)
        value.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4")
        value.put(MediaStore.Video.VideoColumns.DATA, path)
        value.put(MediaStore.Video.VideoColumns.ARTIST, name)
        // DATE_TAKEN is stored here as a string of milliseconds, while the Q-and-above paths store
        // it as a Long.
        value.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis().toString())
        value.put(MediaStore.Video.VideoColumns.DESCRIPTION, name)
        value.put(MediaStore.Video.VideoColumns.DURATION, duration)
        value.put(MediaStore.Video.VideoColumns.WIDTH, width)
        value.put(MediaStore.Video.VideoColumns.HEIGHT, height)

        // The resulting URI is discarded; callers needing it must query by path.
        context.contentResolver.insert(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            value
        )
    }

    @JvmStatic
    fun decodeFile(context: Context, pathOUri: String, op: BitmapFactory.Options? = null): Bitmap? {
        // URI strings are decoded through a resolver descriptor; anything else, or a URI that
        // failed to open, is decoded as a file path. With inJustDecodeBounds set, the result is
        // null but op is filled.
        val fileDescriptor = getFileDescriptor(context, pathOUri)
        return if (fileDescriptor != null) {
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, op)
        } else {
            BitmapFactory.decodeFile(pathOUri, op)
        }
    }

    @JvmStatic
    fun getFileDescriptor(context: Context, uriString: String): FileDescriptor? {
        var fileDescriptor: FileDescriptor? = null
        try {
            // Strings that are not URIs return null without touching the resolver; open failures
            // are logged and also give null.
            if (UriUtils.isUri(uriString)) {
                val parcelFileDescriptor = context.contentResolver.openFileDescriptor(Uri.parse(uriString), "r")
                fileDescriptor = parcelFileDescriptor?.fileDescriptor
            }
        } catch (fe: FileNotFoundException) {
            fe.log()
        } catch (e: Exception) {
            e.log()
        }
        return fileDescriptor
    }

    /**
     * 模糊背景
     */
    fun blurBitmap(context: Context, bitmap: Bitmap, radius: Float = 25f): Bitmap {
        // 以原图创建预渲染的图片
        val bmp = Bitmap.createBitmap(bitmap)
        // 创建RenderScript内核对象
        val rs = RenderScript.create(context)
        // 创建一个模糊效果的RenderScript的工具对象
        val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        // 由于RenderScript并没有使用VM来分配内存,所以需要使用Allocation类来创建和分配内存空间。
        val allIn = Allocation.createFromBitmap(rs, bmp)
        // The output allocation copies the input's type, so the blurred result has the same size
        // and format and can be copied back into bmp.
        val allOut = Allocation.createTyped(rs, allIn.type)
        // 设置渲染的模糊程度, 25f是最大模糊度
        blurScript.setRadius(radius)
        // 设置blurScript对象的输入内存
        blurScript.setInput(allIn)
        // 将输出数据保存到输出内存中
        blurScript.forEach(allOut)
        // 将输出内存中的数据复制到图片
        allOut.copyTo(bmp)

        // 释放资源
        allIn.destroy()
        // Allocations and the script are destroyed before the RenderScript context that created
        // them.
        allOut.destroy()
        blurScript.destroy()
        rs.destroy()


        return bmp
    }


    /**
     * bitmap缩放
     */
    @JvmStatic
    fun scaleBitmap(origin: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val height = origin.height
        val width = origin.width
        // Scale factors are derived per axis, e.g. 200x100 to 100x100 gives 0.5 and 1.0, so the
        // aspect ratio is not preserved.
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
        // createBitmap may hand back the source itself when no scaling is needed
        if (newBM !== origin && origin.isRecycled.not()) {
            // The source is recycled whenever a new bitmap was produced, so callers must not use
            // origin afterwards.
            origin.recycle()
        }
        return newBM
    }

    fun copyText(context: Context, text: CharSequence) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is fixed as "text"; only the text itself varies.
        val mClipData = ClipData.newPlainText("text", text)
        cm.setPrimaryClip(mClipData)
    }

    fun file2Md5(context: Context, uri: Uri): String? {
        var ret: String? = null
        // If the resolver returns no stream the method returns null; the stream is closed by use
        // after hashing.
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            val buffer = ByteArray(1024)
            val md5 = MessageDigest.getInstance("MD5")
            var numRead = 0
            while (numRead != -1) {
                numRead = inputStream.read(buffer)
                // Only positive read counts are fed to the digest; the final -1 ends the loop.
                if (numRead > 0) md5.update(buffer, 0, numRead)
            }
            val md5Bytes = md5.digest()
            ret = convertHashToString(md5Bytes)
        }
        return ret
    }

    private fun convertHashToString(md5Bytes: ByteArray): String {
        val hexValue = StringBuilder()
        for (md5Byte in md5Bytes) {
            // Masking maps the signed byte to 0..255, e.g. byte -1 becomes 255 → "ff", and byte 10
            // becomes 10 → "0a" after the padding below.
            var `val` = md5Byte.toInt() and 0xff
            if (`val` < 16) // 小于则表示16进制数只有一位，要在前面补0
                hexValue.append("0")
            hexValue.append(Integer.toHexString(`val`))
        }
        return hexValue.toString().lowercase()
    }

    /**
     * 文件大小换算
     */
    fun sizeFormat(size: Int): String {
        // Units move up only above 500, e.g. 614400 bytes gives 600 KB, then 0.5859 MB → "0.59M",
        // and 400 bytes gives "0.39K"; DecimalFormat follows the default locale's decimal
        // separator.
        val kb = size / 1024.0f
        return if (kb > 500) {
            val m = kb / 1024.0f
            // The Int input caps at about 2048 MB, which prints as "2G".
            if (m > 500) {
                DecimalFormat("0.##").format(m / 1024.0f) + "G"
            } else {
                DecimalFormat("0.##").format(m) + "M"
            }
        } else {
            DecimalFormat("0.##").format(kb) + "K"
        }
    }

}
