package com.lannovo.album.uisdk.bean

import com.google.gson.annotations.SerializedName

/**
 * One online material of the album server: its key, file url, the server address it came from
 * and its preview picture (localPath is the cover the grid shows). Font entries carry fontId and
 * fontKey instead.
 */
data class NetworkData(
    @SerializedName("id") val key: String = "",
    @SerializedName("file") val url: String = "",
    @SerializedName("baseUrl") val baseUrl: String = "",
    @SerializedName("cover") val localPath: String = "",
    @SerializedName("fontId") val fontId: String = "",
    @SerializedName("fontKey") val fontKey: String = ""
)
