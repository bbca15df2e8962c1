package com.dalrivio.common.bean

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * A system share of one file through the chooser.
 */
class Share private constructor(
    private val activity: Activity,
    private val contentType: String,
    private val uri: Uri?,
    private val title: String?,
    private val requestCode: Int
) {
    /**
     * Starts the chooser; with a request code other than -1 the result comes back to the activity.
     */
    fun share() {
        val uri = uri ?: return
        val send = Intent(Intent.ACTION_SEND).apply {
            type = contentType
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(send, title)
        if (requestCode != -1) {
            activity.startActivityForResult(chooser, requestCode)
        } else {
            activity.startActivity(chooser)
        }
    }

    class Builder(private val activity: Activity) {
        private var contentType = "*/*"
        private var uri: Uri? = null
        private var title: String? = null
        private var requestCode = -1

        fun setContentType(type: String) = apply { contentType = type }

        fun setShareFileUri(uri: Uri) = apply { this.uri = uri }

        fun setTitle(title: String) = apply { this.title = title }

        fun setRequestCode(code: Int) = apply { requestCode = code }

        fun build() = Share(activity, contentType, uri, title, requestCode)
    }
}
