/*
 * Holds the server's answer to a draft upload, with its cloud draft id.
 */
package com.dalrivio.veflow.bean

/**
 * 上传草稿的结果，data.ubid 为云端草稿id
 */
data class ResponseUploadDraft(
    val code: Int, //状态码

    val msg: String, //错误信息
    val data: UploadData
) {
    data class UploadData(val ubid: String)
}
