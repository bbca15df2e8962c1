package com.dalrivio.veflow.bean

/**
 * 更新云端草稿的结果
 */
data class ResponseUpdateDraft(
    val code: Int, //状态码

    val msg: String //错误信息
)
