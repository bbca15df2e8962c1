package com.dalrivio.veflow.bean

import com.google.gson.annotations.SerializedName

/**
 * 请求到的分类数据bean
 */
data class ResponseSort(
    val code: Int, //状态码

    val msg: String, //错误信息
    @SerializedName("data")
    val sorts: List<Sort>
)
