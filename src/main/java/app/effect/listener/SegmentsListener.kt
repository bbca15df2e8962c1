package app.effect.listener

import com.dalrivio.engine.bean.BeautyFaceInfo2

/**
 * Receives the BeautyFaceInfo2 results of a segmentation pass as one list.
 */
interface SegmentsListener {
    fun onSegmentsResult(segments: MutableList<BeautyFaceInfo2>)
}
