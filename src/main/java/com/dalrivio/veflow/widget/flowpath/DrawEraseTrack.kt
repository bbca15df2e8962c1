/*
 * Collects, in order, the ids passed to addEraseId; it draws nothing and returns no TrackInfo.
 */
package com.dalrivio.veflow.widget.flowpath

import android.graphics.Canvas
import com.dalrivio.veflow.bean.info.TrackInfo

class DrawEraseTrack : DrawTrack() {
    private val mBeanId = mutableListOf<String>()

    fun addEraseId(id: String) {
        mBeanId.add(id)
    }

    val eraseIdList: MutableList<String>
        get() = mBeanId

    override fun draw(canvas: Canvas, w: Float, h: Float) {
    }


    override fun getTrackInfo(): TrackInfo? {
        return null
    }
}
