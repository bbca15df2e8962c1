/*
 * Download state for a category: on creation it works out the download path for the network file
 * and marks the download succeeded if that path is valid, otherwise not started.
 */
package com.dalrivio.veflow.bean.data

import app.download.DownloadState
import app.download.DownloadStatus
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.cache.CachePathManager

/**
 * describe: 分类数据
 *
 */

class CategoryInfo(val networkData: NetworkData) : DownloadState(networkData.file) {

    var downPath: String? = null

    init {
        downPath = CachePathManager.getDownloadPath(networkData.file)
        downStatue = if (CachePathManager.isValid(downPath)) DownloadStatus.DOWN_SUCCESS else DownloadStatus.DOWN_NONE
    }

}
