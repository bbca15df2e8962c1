package com.dalrivio.veflow.bean

import com.google.gson.annotations.SerializedName

/**
 * 云端草稿列表
 */
data class ResponseDraft(
    val code: Int, //状态码

    val msg: String, //错误信息
    @SerializedName("data")
    val draftList: List<CloudDraft>
)
