package com.zendarel.media.picker.utils

import android.app.Activity
import android.content.Context
import com.rensavex.psimage.util.MediaScan
import com.zendarel.media.picker.model.MediaMimeType
import com.zendarel.media.picker.model.MediaModel
import java.io.File
import kotlin.concurrent.thread

/** Lists the media files of one type in the folder imgPath, newest first, and hands them back on the UI thread. */
fun Activity.loadMedia(mimeType: MediaMimeType, imgPath: String, callback: (List<MediaModel>) -> Unit) {
    thread {
        val files = File(imgPath).listFiles { file -> file.isFile && mimeType.accepts(file.name) } ?: emptyArray()
        val models = files.sortedByDescending { it.lastModified() }.map { MediaModel(it.path) }
        runOnUiThread { callback(models) }
    }
}

/** Deletes a media file and tells the media store it is gone. */
fun Context.deleteMedia(path: String) {
    if (File(path).delete()) MediaScan.scanMedia(this, path)
}
