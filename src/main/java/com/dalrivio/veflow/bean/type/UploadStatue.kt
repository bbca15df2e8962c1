/*
 * Six backup upload states; DEFAULT comes first and has ordinal 0.
 */
package com.dalrivio.veflow.bean.type

/**
 * 草稿备份的上传状态
 */
enum class UploadStatue {
    DEFAULT, WAIT, UPLOAD, SUCCESS, FAIL, FAIL_AGAIN
}
