/*
 * Kinds of media, each tied to an int code: word 0, image 1, video 2.
 */
package com.lannovo.album.api.bean

enum class MediaType2(val value: Int) {
    /**
     * 文字
     */
    TYPE_WORD(0),

    /**
     * 图片
     */
    TYPE_IMAGE(1),

    /**
     * 视频
     */
    TYPE_VIDEO(2)
}
