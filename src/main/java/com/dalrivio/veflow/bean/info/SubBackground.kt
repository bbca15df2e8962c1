/*
 * Holds a background's frame list and maps it to timed FrameInfo entries when the background is an
 * image.
 */
package com.dalrivio.veflow.bean.info

import android.util.SparseArray

import com.alvaza.models.caption.FrameInfo

import app.media.scaleToInt

class SubBackground(
    private var type: String,
    var frameArray: Array<SubFrameArray>?, val count: Int, val stretchability: Int
) {
    /**
     * Returns null if either argument or frameArray is null, or if type isn't image. Otherwise
     * each frame is keyed by scaleToInt of its time with the path <localPath>/<name><pic>.png, and
     * a later equal key replaces the earlier entry.
     */
    fun getFrameInfo(localPath: String?, name: String?): SparseArray<FrameInfo>? {
        if (localPath == null || name == null) {
            return null
        }
        return frameArray?.let {
            if (type == "image") {
                val array = SparseArray<FrameInfo>()
                for (v in it) {
                    val time = scaleToInt(v.time)
                    array.put(time,
                        FrameInfo(time, "$localPath/$name${v.pic}.png"))
                }
                array
            } else null
        }
    }
}
