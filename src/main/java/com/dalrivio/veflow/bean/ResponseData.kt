package com.dalrivio.veflow.bean

import com.google.gson.annotations.SerializedName

/**
 * 请求到的网络数据bean
 */
data class ResponseData(
    val code: Int, //状态码

    val msg: String, //错误信息
    @SerializedName("data")
    val dataList: List<NetworkData>
)
