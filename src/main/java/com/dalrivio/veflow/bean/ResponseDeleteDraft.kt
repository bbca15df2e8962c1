package com.dalrivio.veflow.bean

/**
 * 删除云端草稿的结果
 */
data class ResponseDeleteDraft(
    val code: Int, //状态码

    val msg: String //错误信息
)
