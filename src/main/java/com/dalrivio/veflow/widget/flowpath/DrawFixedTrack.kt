/*
 * A single-point track that draws one 10 px dot at a position stored as fractions of the view
 * size. Once an erase id or a move id is attached, the track stops drawing, stops answering hit
 * tests and returns no TrackInfo. The cancel and recover methods clear or restore those ids only
 * when the given id matches, which lets a caller step such changes back and forth.
 */
package com.dalrivio.veflow.widget.flowpath

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import com.dalrivio.veflow.bean.info.TrackInfo
import kotlin.math.abs

class DrawFixedTrack : DrawTrack() {
    private val mPaint = Paint()
    private var mEraseId: String? = null
    private var mMoveId: String? = null
    /**
     * Stored as a fraction of width and height, because draw multiplies it by w and h.
     */
    val mPoint = PointF()


    init {
        mPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }

    /**
     * 无效
     */
    private val isNotInvalid: Boolean
        get() = mEraseId != null || mMoveId != null

    fun getMoveId(): String? {
        return mMoveId
    }

    /**
     * Restores a move only on this track, and returns whether mId matched.
     */
    fun recoverMoveId(id: String, moveId: String): Boolean {
        if (id == mId) {
            mMoveId = moveId
            return true
        }
        return false
    }

    fun setMoveId(moveId: String?) {
        this.mMoveId = moveId
    }

    /**
     * Returns mId when the move is cleared, so the caller learns which track is visible again.
     */
    fun cancelMove(id: String): String? {
        if (id == mMoveId) {
            mMoveId = null
            return mId
        }
        return null
    }


    fun isInPoint(x: Float, y: Float): Boolean {
        if (isNotInvalid)
            return false
        // The hit area is a square of half-side validRange around the point, compared in the same
        // units as mPoint.
        return abs(mPoint.x - x) < validRange && abs(mPoint.y - y) < validRange
    }

    /**
     * Copies the point and the erase id; mMoveId starts null on the copy.
     */
    fun copy(): DrawFixedTrack {
        val track = DrawFixedTrack()
        track.mPoint.set(mPoint.x, mPoint.y)
        track.mEraseId = mEraseId
        return track
    }

    fun cancelErase(id: String) {
        if (id == mEraseId) {
            mEraseId = null
        }
    }

    fun recoverErase(id: String, eraseId: String) {
        if (mId == id)
            mEraseId = eraseId
    }

    /***
     *
     * @return success
     */
    fun setErase(eraseId: String?, x: Float, y: Float, obliged: Boolean = false): Boolean {
        // An erase is refused when the track is already hidden, when the id is null, or when an
        // erase is already attached.
        if (isNotInvalid)
            return false
        if (eraseId == null)
            return false
        if (mEraseId != null)
            return false
        // obliged skips the distance check. For example, if validRange is 0.05, a point at
        // (0.5,0.5) and a tap at (0.53,0.52) erase the track, while a tap at (0.56,0.5) does not.
        if (obliged || abs(mPoint.x - x) < validRange && abs(mPoint.y - y) < validRange) {
            mEraseId = eraseId
            return true
        }
        return false
    }

    override fun draw(canvas: Canvas, w: Float, h: Float) {
        if (isNotInvalid)
            return
        mPaint.color = Color.parseColor("#fe2c55")
        // The radius stays 10 px at any canvas size.
        canvas.drawCircle(mPoint.x * w, mPoint.y * h, 10f, mPaint)
    }

    override fun drawMask(canvas: Canvas, w: Float, h: Float) {
        if (isNotInvalid)
            return
        mPaint.color = Color.WHITE
        canvas.drawCircle(mPoint.x * w, mPoint.y * h, 10f, mPaint)
    }

    override fun getTrackInfo(): TrackInfo? {
        if (isNotInvalid)
            return null
        val trackInfo = TrackInfo()
        trackInfo.type = FlowPathView.FlowMode.FIXED
        trackInfo.pointFList.add(PointF(mPoint.x, mPoint.y))
        return trackInfo
    }
}
