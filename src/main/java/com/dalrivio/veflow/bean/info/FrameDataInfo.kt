package com.dalrivio.veflow.bean.info

/**
 * One frame of a bubble style's background animation: the picture shown from time (ms) on.
 */
class FrameDataInfo {
    var time = 0
    var pic: String? = null

    fun onCopy(): FrameDataInfo = FrameDataInfo().also {
        it.time = time
        it.pic = pic
    }
}
