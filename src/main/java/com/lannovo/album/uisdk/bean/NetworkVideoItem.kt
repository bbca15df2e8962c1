package com.lannovo.album.uisdk.bean

import app.download.DownloadState

/**
 * An online font of the album server, with its download state.
 */
class NetworkVideoItem(val networkData: NetworkData) : DownloadState(networkData.url)
