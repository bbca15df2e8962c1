package com.lannovo.album.uisdk.bean

/**
 * The album server's appData answer: code 0 on success, and the materials.
 */
data class ResponseData2(val code: Int, val msg: String?, val dataList: List<NetworkData> = emptyList())
