/*
 * Presents a cloud draft as a download item that starts as already downloaded when its cached
 * download path is valid, and as not downloaded otherwise.
 */
package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.CloudDraft
import com.dalrivio.veflow.cache.CachePathManager
import app.download.DownloadState
import app.download.DownloadStatus

class DraftCloudInfo(val cloudDraft: CloudDraft) : DownloadState(cloudDraft.file) {
    var downPath: String? = null

    init {
        downPath = CachePathManager.getDownloadPath(cloudDraft.file)
        downStatue = if (CachePathManager.isValid(downPath)) DownloadStatus.DOWN_SUCCESS
        else DownloadStatus.DOWN_NONE
    }
}
