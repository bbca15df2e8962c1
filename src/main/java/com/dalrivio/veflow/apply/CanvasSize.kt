/*
 * Holds one shared canvas width, height and width-to-height ratio, starting at 640 by 640 with
 * ratio 1.
 */
package com.dalrivio.veflow.apply

/**
 * 画布尺寸管理
 * - 保存画布宽高及宽高比。
 */
object CanvasSize {
    var width: Float = 640f
        private set
    var height: Float = 640f
        private set
    var aspectRatio: Float = 1f
        private set

    /**
     * 设置画布宽高并更新宽高比。
     * 宽高为 0 或负数时忽略，避免除零。
     */
    fun setSize(w: Float, h: Float) {
        if (w > 0f && h > 0f) {
            width = w
            height = h
            // For example, 1280 by 720 gives about 1.78.
            aspectRatio = w / h
        }
    }
}
