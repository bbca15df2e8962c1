/*
 * Shows a bitmap that one finger can mark with a red rectangle, while two fingers zoom or pan and
 * a double tap re-centers it. setBitmap stores the bitmap, copies it into a cache bitmap and posts
 * center to fit it to the view. Every touch is mapped through the inverse of mMatrix into bitmap
 * pixels, so the rectangle drawn by drawRect and returned by getRectangle is in bitmap coordinates
 * whatever the zoom. setBitmap must run before any drag in draw mode or any double tap, since both
 * read mBitmap and the cache with !!.
 */
package com.rensavex.psimage.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class AlRepairView : AppCompatImageView {
    companion object {
        // We can be in one of these 3 states
        private const val NONE = 0
        private const val DRAW = 1
        private const val ZOOM = 2

        /**
         * Longest gap in milliseconds between two ACTION_UP events that still counts as a double
         * tap.
         */
        private const val DOUBLE_CLICK_TIME = 300L
    }

    /**
     * Copy of mBitmap with the current rectangle stroked on it; it replaces mBitmap on screen once
     * a rectangle is drawn.
     */
    private var mCacheBitmap : Bitmap? =  null
    private var mCacheCanvas : Canvas? = null
    private var mBitmap: Bitmap? =  null
    private var mMode = NONE

    /** For zooming  */
    private var mDist = 1f
    private val mDownPoint = PointF()
    private val mMidPoint = PointF()
    /**
     * Both hold a point in bitmap pixels: the down point and the latest move point; drawRect reads
     * both.
     */
    private lateinit var mDownPts: FloatArray
    private  lateinit var mUpPts : FloatArray
    private val mMatrix = Matrix()
    /**
     * Snapshot taken at gesture start, so each move applies its scale or offset to this snapshot
     * instead of adding up across events.
     */
    private val mSavedMatrix = Matrix()
    private var mLastClickTime: Long = 0
    private val mPaint: Paint = Paint()
    /**
     * Last drawn rectangle in bitmap pixels; stays null until a drag spans more than 10 pixels on
     * both axes.
     */
    private var mRect: Rect? = null

    @SuppressLint("Recycle")
    constructor(context: Context?):super(context!!) {
        init()
    }

    @SuppressLint("Recycle")
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init()
    }

    @SuppressLint("Recycle")
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!, attrs,
        defStyle
    ) {
        init()
    }

    private fun init() {
        mPaint.isDither = true
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = 5f
        mPaint.color = Color.RED
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND
    }
    /**
     * Although the parameter is nullable, bm must be non-null because setCoverBitmap reads its
     * size with !!. The previous bitmap is recycled, so callers must not reuse it. center is
     * posted so it runs once the view has its size.
     */
    fun setBitmap(bm: Bitmap?) {
        if (mBitmap != null) {
            if (!mBitmap!!.isRecycled) {
                mBitmap!!.recycle()
            }
        }
        mBitmap  = bm
        setCoverBitmap()
        setImageBitmap(mBitmap)
        post { center() }
    }

    private fun setCoverBitmap() {
        if (mCacheBitmap != null) {
            if (!mCacheBitmap!!.isRecycled) {
                mCacheBitmap!!.recycle()
                mCacheBitmap = null
                mCacheCanvas = null
            }
        }
        mCacheBitmap = Bitmap.createBitmap(mBitmap!!.width, mBitmap!!.height, Bitmap.Config.ARGB_8888)
        mCacheCanvas = Canvas()
        mCacheCanvas!!.setBitmap(mCacheBitmap)
        mCacheCanvas!!.drawBitmap(mBitmap!!, 0f, 0f, null)
    }
    
    /**
     * Centers the image on the view
     */
    private fun center() {
        mMatrix.reset()
        val width = width.toFloat()
        val height = height.toFloat()
        val iWidth = mBitmap!!.width.toFloat()
        val iHeight = mBitmap!!.height.toFloat()
        // Only images larger than the view are scaled down. For example, with a 1000x500 view and
        // a 2000x500 image, the ratio 4 exceeds 2, so the scale is 0.5, giving 1000x250 with dy
        // 125; smaller images are only centered.
        if (iWidth > width || iHeight > height) {
            val scale = if (iWidth / iHeight > width / height) {
                width / iWidth
            } else {
                height / iHeight
            }
            mMatrix.postScale(scale, scale)
            val dx = (width - iWidth * scale) / 2
            val dy = (height - iHeight * scale) / 2
            mMatrix.postTranslate(dx, dy)
        } else {
            val dx = (width - iWidth) / 2
            val dy = (height - iHeight) / 2
            mMatrix.postTranslate(dx, dy)
        }
        imageMatrix = mMatrix
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Maps view coordinates to bitmap pixels. With scale 0.5 and offset (0,125), a touch at
        // (100,225) becomes (200,200).
        val inverseMatrix = Matrix()
        inverseMatrix.set(mMatrix)
        inverseMatrix.invert(inverseMatrix)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mSavedMatrix.set(mMatrix)
                mDownPoint[event.x] = event.y
                mDownPts = floatArrayOf(mDownPoint.x, mDownPoint.y)
                inverseMatrix.mapPoints(mDownPts)
                mMode = DRAW
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                mDist = spacing(event)
                // Zoom starts only when the fingers are more than 10 pixels apart, so mDist is
                // never a tiny divisor.
                if (mDist > 10f) {
                    mSavedMatrix.set(mMatrix)
                    midPoint(mMidPoint, event)
                    mMode = ZOOM
                }
            }
            MotionEvent.ACTION_UP -> {
                val currentTime = System.currentTimeMillis()
                // mLastClickTime is updated on every up, including the end of a drag, so any two
                // ups within 300 ms re-center.
                if (currentTime - mLastClickTime < DOUBLE_CLICK_TIME) {
                    post { center() }
                }
                mLastClickTime = currentTime
                mMode = NONE
            }
            MotionEvent.ACTION_POINTER_UP -> mMode = NONE
            MotionEvent.ACTION_MOVE -> if (mMode == ZOOM) {
                val newDist = spacing(event)
                if (newDist > 10f) {
                    mMatrix.set(mSavedMatrix)
                    val tScale = newDist / mDist
                    // Halves the zoom change so that pinching is damped: tScale 1.6 gives 1.3, and
                    // tScale 0.6 gives 0.8.
                    val scale = if (tScale > 1) 1+(tScale - 1) / 2 else 1-(1 - tScale) / 2
                    mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y)
                } else {
                    // When the two fingers are closer than 10 pixels, the view pans instead, by
                    // the first pointer's offset from the down point.
                    mMatrix.set(mSavedMatrix)
                    mMatrix.postTranslate(
                        event.x - mDownPoint.x,
                        event.y - mDownPoint.y
                    )
                }
            } else if (mMode == DRAW) {
                // Each move redraws the whole rectangle from the fixed down point to the current
                // point.
                mUpPts = floatArrayOf(event.x, event.y)
                inverseMatrix.mapPoints(mUpPts)
                drawRect()
            }
        }
        // The matrix is set again after every event so that zoom and pan show at once; returning
        // true consumes every event.
        imageMatrix = mMatrix
        return true
    }

    private fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }

    private fun midPoint(point: PointF, event: MotionEvent) {
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        point[x / 2] = y / 2
    }

    private fun drawRect(){
        val pDiffX = abs(mDownPts[0] - mUpPts[0])
        val pDiffY = abs(mDownPts[1] - mUpPts[1])
        // Smaller drags leave the previous mRect and cache drawing unchanged.
        if (pDiffX > 10f && pDiffY > 10f){
            // The cache is wiped and refilled from the original so that only one rectangle is ever
            // visible.
            mCacheCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            mCacheCanvas!!.drawBitmap(mBitmap!!, 0f, 0f, null)
            // Keep the rectangle's edges within the bitmap bounds
            val left = min(mDownPts[0], mUpPts[0]).toInt().run {
                if (this < 1) 1 else min(this, mBitmap!!.width - 1)
            }
            val top = min(mDownPts[1], mUpPts[1]).toInt().run {
                if (this < 1) 1 else min(this, mBitmap!!.height - 1)
            }
            val right = max(mDownPts[0], mUpPts[0]).toInt().run {
                if (this > mBitmap!!.width) mBitmap!!.width - 1 else max(this, left)
            }
            val bottom = max(mDownPts[1], mUpPts[1]).toInt().run {
                if (this > mBitmap!!.height) mBitmap!!.height - 1 else max(this, top)
            }
            mRect = Rect(left, top, right, bottom)
            mCacheCanvas!!.drawRect(mRect!!, mPaint)
            setImageBitmap(mCacheBitmap)
        }
    }

    /**
     * Returns null before any rectangle is drawn, otherwise a one-element list holding a map of
     * top, left, width and height in bitmap pixels.
     */
    fun getRectangle(): List<Any>? {
        if (mRect == null){
            return null
        }
        val list = ArrayList<Any>()
        var map = HashMap<String, Any>()
        list.add(map)
        map["top"] = mRect!!.top
        map["left"] = mRect!!.left
        map["width"] = mRect!!.width()
        map["height"] = mRect!!.height()
        return list
    }
}
