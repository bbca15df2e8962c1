/*
 * Pairs a NetworkData record with download state: the local path is chosen by whether the file
 * string contains "zip", and the status starts as DOWN_SUCCESS only when that path is valid.
 */
package com.dalrivio.camera.bean

import e.h.a.util.StorageManager
import app.download.DownloadState
import app.download.DownloadStatus

class NetworkDataItem(val networkData: NetworkData) : DownloadState(networkData.file) {
    val localPath: String = if (networkData.file.contains("zip")) {
        StorageManager.getZipPath(networkData.id)
    } else {
        StorageManager.getFilterPath(networkData.id)
    }

    init {
        downStatue = if (StorageManager.isPathValid(localPath)) {
            DownloadStatus.DOWN_SUCCESS
        } else {
            DownloadStatus.DOWN_NONE
        }
    }
}
