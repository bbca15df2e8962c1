package com.dalrivio.common.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentUris
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.lannovo.R
import com.lannovo.image.loadImageCenterCrop
import com.alvaza.base.lib.utils.StatusBarUtil
import com.dalrivio.common.base.BaseActivity
import com.dalrivio.common.bean.Permission
import com.dalrivio.common.bean.config.ShareConfig
import com.dalrivio.common.helper.ThemeHelper
import com.dalrivio.common.helper.nullArg
import app.media.DurationFormatter.DateFormatter
import app.media.MediaShareHelper
import app.media.MediaUriResolver
import app.media.MediaUtils
import java.io.File
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareActivity : BaseActivity() {
    /**
     * Supplied through nullArg under the key "config" and may be null; init finishes the activity
     * in that case.
     */
    private val mConfig by nullArg<ShareActivity, ShareConfig>("config")

    override fun getLayoutId(): Int {
        return R.layout.common_activity_share
    }

    /**
     * Returns at most one entry: the storage-read permission, if MediaUtils.findPermission yields
     * one, tagged with the storage icon. Otherwise the list is empty.
     */
    override suspend fun fetchRequiredPermissions(): List<Permission> {
        val list = mutableListOf<Permission>()
        MediaUtils.findPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)?.let {
            it.icon = R.drawable.common_ic_permission_storage
            list.add(it)
        }
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setImmersiveStatusBar(this, ThemeHelper.canSwitch(this))
    }

    override fun init() {
        // When config is null the activity finishes, but the click listeners below are still
        // attached. The share listener re-reads mConfig and does nothing when it is null.
        val config = mConfig
        if (config != null) {
            val ivImage = findViewById<ImageView>(R.id.ivImage)
            ivImage.loadImageCenterCrop(config.path, R.drawable.pecom_ic_default, MediaUtils.dpToPx(6f))
            // The llInfo panel keeps its layout state unless loadInfoAsync later finds a full
            // result and makes it visible.
            if (config.showInfo) {
                loadInfoAsync(config)
            }
        } else {
            finish()
        }

        findViewById<View>(R.id.btnClose).setOnClickListener {
            onBackPressed()
        }
        findViewById<View>(R.id.btnShare).setOnClickListener {
            val config = mConfig
            if (config != null) {
                if (config.mimeType == "*/*") {
                    config.mimeType = resolveMimeType(config.path)
                }
                val chooserTitle = getString(R.string.common_share)
                when (config.mimeType) {
                    "image/*" -> MediaShareHelper.shareImage(this, config.path, chooserTitle)
                    "video/*" -> MediaShareHelper.shareVideo(this, config.path, chooserTitle)
                    else -> MediaShareHelper.shareFile(this, config.path, chooserTitle)
                }
            }
        }
        findViewById<LinearLayout>(R.id.llInfo).setOnClickListener {
            // Copies whatever tvMd5 currently shows, which is the layout's initial text until the
            // info loader fills it.
            MediaUtils.copyToClipboard(this, findViewById<TextView>(R.id.tvMd5).text.toString())
        }
    }

    private fun resolveMimeType(path: String): String {
        val mime = MediaShareHelper.getMimeType(this, path)
        return when {
            mime.startsWith("image") -> "image/*"
            mime.startsWith("video") -> "video/*"
            mime.startsWith("audio") -> "audio/*"
            else -> "*/*"
        }
    }

    /**
     * Returns name, size, resolution, date, path and MD5 of the matching image, or null.
     */
    @Suppress("DEPRECATION")
    private fun queryImageInfo(path: String): Array<String?>? {
        // From Android Q the URI is built from the external volume name; older versions use the
        // fixed constant.
        val externalUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        else
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DISPLAY_NAME
        )
        // Matches by display name only. The selection argument is the file name of path, so
        // "/sdcard/DCIM/a.jpg" matches every "a.jpg" in any folder, newest first.
        val selection = MediaStore.Images.Media.DISPLAY_NAME + " = ?"
        val selectionArgs = arrayOf(File(path).name)
        val sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC"

        contentResolver.query(externalUri, projection, selection, selectionArgs, sortOrder)?.use { cursor ->
            val cols = arrayOf(
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID),
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE),
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED),
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH),
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT),
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            )

            // The loop returns on its first row, so only the most recently modified match is used.
            // A null cursor or an empty result falls through to return null.
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cols[0])
                val size = cursor.getInt(cols[1])
                val modify = cursor.getLong(cols[2])
                val width = cursor.getInt(cols[3])
                val height = cursor.getInt(cols[4])
                val name = cursor.getString(cols[5])
                // The URI used for the MD5 is built from EXTERNAL_CONTENT_URI plus the row id,
                // whichever URI was queried.
                val build = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                var strSize: String? = null
                // A non-positive size leaves strSize null, and the loader then hides the size row.
                if (size > 0) {
                    // Units climb while the value exceeds 500, with up to two decimals. For
                    // example, 3,145,728 bytes is 3072 KB, which exceeds 500, so it becomes 3 MB
                    // and shows as "3M". 409,600 bytes stays "400K".
                    val kb = size / 1024F
                    strSize = when {
                        kb > 500 -> {
                            val mb = kb / 1024F
                            if (mb > 500) {
                                val gb = mb / 1024F
                                DecimalFormat("0.##").format(gb) + "G"
                            } else {
                                DecimalFormat("0.##").format(mb) + "M"
                            }
                        }
                        else -> DecimalFormat("0.##").format(kb) + "K"
                    }
                }
                var resolution: String? = null
                // Produces text such as "1920 * 1080". A zero or missing dimension leaves it null,
                // which hides the row.
                if (width > 0 && height > 0) {
                    resolution = "$width * $height"
                }
                val md5 = MediaUtils.computeMd5(this, build)
                // DATE_MODIFIED is stored in seconds, so it is multiplied by 1000 to give
                // milliseconds before formatting.
                val date = DateFormatter.formatDate(modify * 1000)
                // loadInfoAsync reads indexes 0 to 5 in this order: name, size, resolution, date,
                // path, MD5. The path slot echoes the argument, not a column value.
                return arrayOf(name, strSize, resolution, date, path, md5)
            }
        }
        return null
    }

    /**
     * Returns name, size, resolution, date, path and MD5 of the matching video, or null.
     */
    @Suppress("DEPRECATION")
    private fun queryVideoInfo(path: String): Array<String?>? {
        // Mirrors queryImageInfo against the Video table, with the same name match, newest-first
        // pick, size ladder and six-slot result.
        val externalUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        else
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DISPLAY_NAME
        )
        val selection = MediaStore.Video.Media.DISPLAY_NAME + " = ?"
        val selectionArgs = arrayOf(File(path).name)
        val sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC"

        contentResolver.query(externalUri, projection, selection, selectionArgs, sortOrder)?.use { cursor ->
            val cols = arrayOf(
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID),
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE),
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED),
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH),
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT),
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
            )

            while (cursor.moveToNext()) {
                val id = cursor.getLong(cols[0])
                // Size is read as a Long here, so byte counts above the Int range still reach the
                // ladder.
                val size = cursor.getLong(cols[1])
                val modify = cursor.getLong(cols[2])
                val width = cursor.getInt(cols[3])
                val height = cursor.getInt(cols[4])
                val name = cursor.getString(cols[5])
                // As in the image query, the MD5 URI comes from EXTERNAL_CONTENT_URI plus the row
                // id.
                val build = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                var strSize: String? = null
                if (size > 0) {
                    // Worked GB case: 1,073,741,824 bytes is 1,048,576 KB, then 1024 MB, which
                    // exceeds 500, so it becomes 1 GB and shows as "1G".
                    val kb = size / 1024F
                    strSize = when {
                        kb > 500 -> {
                            val mb = kb / 1024F
                            if (mb > 500) {
                                val gb = mb / 1024F
                                DecimalFormat("0.##").format(gb) + "G"
                            } else {
                                DecimalFormat("0.##").format(mb) + "M"
                            }
                        }
                        else -> DecimalFormat("0.##").format(kb) + "K"
                    }
                }
                var resolution: String? = null
                if (width > 0 && height > 0) {
                    resolution = "$width * $height"
                }
                val md5 = MediaUtils.computeMd5(this, build)
                // Seconds are converted to milliseconds, as in the image query.
                val date = DateFormatter.formatDate(modify * 1000)
                return arrayOf(name, strSize, resolution, date, path, md5)
            }
        }
        return null
    }

    @SuppressLint("SetTextI18n")
    private fun loadInfoAsync(config: ShareConfig) {
        // Runs on IO because the path lookup, query and MD5 computation touch storage. The
        // coroutine is tied to lifecycleScope, so it is cancelled with the activity.
        lifecycleScope.launch(Dispatchers.IO) {
            // If no local path is resolved, nothing further runs and the panel stays in its layout
            // state.
            val path = MediaUriResolver.toLocalPath(this@ShareActivity, config.path)
            if (path != null) {
                // Resolves the type from the local path rather than config.path. This write back
                // into config happens on the IO thread.
                if (config.mimeType == "*/*") {
                    config.mimeType = resolveMimeType(path)
                }
                val queryInfo = when (config.mimeType) {
                    "image/*" -> queryImageInfo(path)
                    "video/*" -> queryVideoInfo(path)
                    else -> null
                }

                // View updates must run on the main thread, so the result is handed back there
                // before any findViewById work.
                withContext(Dispatchers.Main) {
                    // The panel is filled only with a full six-slot array. Each null slot hides
                    // both its value view and its title view, rather than showing an empty row.
                    if (queryInfo != null && queryInfo.size > 5) {
                        if (queryInfo[0] != null) {
                            findViewById<TextView>(R.id.tvName).text = queryInfo[0]
                        } else {
                            findViewById<TextView>(R.id.tvName).visibility = View.GONE
                            findViewById<TextView>(R.id.tvNameTitle).visibility = View.GONE
                        }
                        if (queryInfo[1] != null) {
                            findViewById<TextView>(R.id.tvSize).text = queryInfo[1]
                        } else {
                            findViewById<TextView>(R.id.tvSize).visibility = View.GONE
                            findViewById<TextView>(R.id.tvSizeTitle).visibility = View.GONE
                        }
                        if (queryInfo[2] != null) {
                            findViewById<TextView>(R.id.tvResolution).text = queryInfo[2]
                        } else {
                            findViewById<TextView>(R.id.tvResolution).visibility = View.GONE
                            findViewById<TextView>(R.id.tvResolutionTitle).visibility = View.GONE
                        }
                        if (queryInfo[3] != null) {
                            findViewById<TextView>(R.id.tvDate).text = queryInfo[3]
                        } else {
                            findViewById<TextView>(R.id.tvDate).visibility = View.GONE
                            findViewById<TextView>(R.id.tvDateTitle).visibility = View.GONE
                        }
                        if (queryInfo[4] != null) {
                            findViewById<TextView>(R.id.tvPath).text = queryInfo[4]
                        } else {
                            findViewById<TextView>(R.id.tvPath).visibility = View.GONE
                            findViewById<TextView>(R.id.tvPathTitle).visibility = View.GONE
                        }
                        if (queryInfo[5] != null) {
                            findViewById<TextView>(R.id.tvMd5).text = queryInfo[5]
                        } else {
                            findViewById<TextView>(R.id.tvMd5).visibility = View.GONE
                            findViewById<TextView>(R.id.tvMd5Title).visibility = View.GONE
                        }
                        // Revealed only after every row has been set or hidden, so a null query
                        // result never shows the panel.
                        findViewById<LinearLayout>(R.id.llInfo).visibility = View.VISIBLE
                    }
                }

            }
        }
    }
}
