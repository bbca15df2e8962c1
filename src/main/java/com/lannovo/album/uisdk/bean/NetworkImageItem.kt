package com.lannovo.album.uisdk.bean

import app.download.DownloadState
import com.lannovo.album.storage.StorageManager

/**
 * An online material in the album's materials tab, with its download state; localPath is where the
 * downloaded file goes.
 */
class NetworkImageItem(val networkData: NetworkData) : DownloadState(networkData.url) {
    val localPath: String =
        StorageManager.resolveImagePath(networkData.key + "." + networkData.url.substringAfterLast('.', "jpg")) ?: ""
}
