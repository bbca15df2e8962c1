/*
 * A touch-driven overlay view that either paints and erases a region of normalized points over an
 * image or moves and scales a circle, depending on operationMode. Each finished add or erase
 * gesture becomes a ParticleSource in sourceList (mode 0 adds, mode 1 erases), and calculateRegion
 * replays those strokes in order into pointFList; revoke and undo move strokes between sourceList
 * and revokeList and replay again. onTouchEvent sets gesture baselines, decides when a gesture is
 * valid and routes it to touchAdd, touchDelete or touchSize, while onDraw renders either the
 * circle or the stroke mask. Every change is announced through dataLiveData, and all stored
 * coordinates are fractions of the view's width and height.
 */
package com.dalrivio.veflow.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.ParticleSource
import app.media.GestureGeometry
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

class ParticleView : View {
    /**
     * Fill layer created lazily by getBitmap and created again whenever it is null or has been
     * recycled.
     */
    private var bitmap: Bitmap? = null

    private val viewRectF = RectF()
    /**
     * Longer side, in pixels, of the fill bitmap; a 1080x1920 view (aspect 0.5625) gets a 540x960
     * bitmap.
     */
    private val maxBitmapSize = 960F
    private val paint = Paint()
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val areColor = Color.parseColor("#ccBF2543")
    /**
     * Reading this before init runs would throw; every constructor path ends in init, which sets
     * it.
     */
    private var themeColor by Delegates.notNull<Int>()
    private val path = Path()
    private val bitmapCanvas = Canvas()
    private val dstInXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    /**
     * Carries the mode that caused the latest change; revoke posts ADD and undo posts DELETE
     * whatever the moved stroke's own mode is.
     */
    val dataLiveData = MutableLiveData<OperationMode>()
    /**
     * Fraction of the shorter view side, kept between 0.05 and 0.4 by limitCircle.
     */
    private var radius = 0.4F
    val centerPointF = PointF(0.5F, 0.5F)
    val pointFList = mutableListOf<PointF>()
    /**
     * Ordered strokes; order matters because an erase stroke only removes points added by strokes
     * before it.
     */
    val sourceList = mutableListOf<ParticleSource>()
    /**
     * Strokes taken back by revoke; a newly committed stroke clears it, so redo history is lost.
     */
    private val revokeList = mutableListOf<ParticleSource>()
    var operationMode = OperationMode.SIZE
        set(value) {
            field = value
            invalidate()
        }

    enum class OperationMode {
        ADD, DELETE, SIZE, MIRROR
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Skips points within 0.005 of an existing one on both axes: with (0.500, 0.500) stored,
     * (0.504, 0.503) is ignored and (0.506, 0.500) is added. The scan is linear, so cost grows
     * with the list.
     */
    private fun addPointF(x: Float, y: Float) {
        pointFList.forEach {
            if (abs(it.x - x) < 0.005F && abs(it.y - y) < 0.005F) {
                return
            }
        }
        pointFList.add(PointF(x, y))
    }

    /**
     * Rebuilds the region from scratch by replaying every stroke in order; mode 0 adds each point,
     * any other mode erases around each point.
     */
    private fun calculateRegion() {
        pointFList.clear()
        sourceList.forEach { particleSource ->
            if (particleSource.mode == 0) {
                particleSource.list.forEach {
                    addPointF(it.x, it.y)
                }
            } else {
                particleSource.list.forEach {
                    deletePointF(it.x, it.y)
                }
            }
        }
    }

    private val mTempPointF = PointF()
    /**
     * Writes into the shared mTempPointF, so callers copy the result before the next call
     * overwrites it.
     */
    private fun convertPointF(pointF: PointF) {
        mTempPointF.set(pointF.x / width, pointF.y / height)
    }

    /**
     * Removes each point within 0.06 on both axes, a 0.12-wide square: erasing at (0.5, 0.5) drops
     * (0.55, 0.45) but keeps (0.57, 0.5). The contents are replaced rather than the list, so
     * references handed out by defaultRegion stay live.
     */
    private fun deletePointF(x: Float, y: Float) {
        val list = mutableListOf<PointF>()
        pointFList.forEach {
            if (!(abs(it.x - x) < 0.06F && abs(it.y - y) < 0.06F)) {
                list.add(it)
            }
        }
        pointFList.clear()
        pointFList.addAll(list)
    }

    /**
     * Strokes every saved stroke, then the stroke in progress, into an alpha mask the size of the
     * fill bitmap, then draws the fill and keeps it only where the mask has coverage. Inside
     * apply, width and height are the fill bitmap's, not the view's.
     */
    private fun drawPointF(canvas: Canvas) {
        if (bitmap == null || bitmap!!.isRecycled) {
            bitmap = getBitmap(width.toFloat() / height)
        }
        bitmap?.apply {
            val w = width
            val h = height
            // Brush is 5% of the shorter bitmap side, so a 540x960 fill gives a 27 px stroke.
            paint.strokeWidth = min(w, h) * 0.05F
            // This local mask shadows the property; the fill is this. A new mask is made every
            // frame and recycled at the end.
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8)
            bitmapCanvas.setBitmap(bitmap)
            paint.color = Color.parseColor("#BF2543")
            sourceList.forEach {
                // Erase strokes paint with CLEAR so they wipe mask pixels laid down by earlier
                // strokes; the mode is reset after each path so the next add stroke draws
                // normally.
                if (it.mode == 1) {
                    paint.xfermode = clearXfermode
                }
                path.reset()
                if (it.list.size > 0) {
                    path.moveTo(it.list[0].x * w, it.list[0].y * h)
                }
                it.list.forEach { particleGrid ->
                    path.lineTo(particleGrid.x * w, particleGrid.y * h)
                }
                bitmapCanvas.drawPath(path, paint)
                paint.xfermode = null
            }
            // The stroke still being drawn follows the current mode, so erasing shows up live
            // before the stroke is committed.
            if (mTempPointFList.size > 0) {
                if (operationMode == OperationMode.DELETE) {
                    paint.xfermode = clearXfermode
                }
                path.reset()
                if (mTempPointFList.size > 0) {
                    path.moveTo(mTempPointFList[0].x * w, mTempPointFList[0].y * h)
                }
                mTempPointFList.forEach { particleGrid ->
                    path.lineTo(particleGrid.x * w, particleGrid.y * h)
                }
                bitmapCanvas.drawPath(path, paint)
                paint.xfermode = null
            }
            paint.color = areColor
            canvas.drawBitmap(this, null, viewRectF, paint)
            // DST_IN keeps the fill already drawn only where the mask has alpha; saveLayer in
            // onDraw confines this to the view's own layer.
            paint.xfermode = dstInXfermode
            canvas.drawBitmap(bitmap, null, viewRectF, paint)
            paint.xfermode = null
            bitmap.recycle()
        }
    }

    /**
     * Outer circle radius scales with the shorter side: radius 0.4 on a 1080 px wide portrait view
     * gives 432 px; the 10 px circle marks the centre.
     */
    private fun drawSize(canvas: Canvas) {
        paint.strokeWidth = 5F
        paint.color = themeColor
        val centerX = centerPointF.x * width
        val centerY = centerPointF.y * height
        canvas.drawCircle(centerX, centerY, radius * min(height, width), paint)
        canvas.drawCircle(centerX, centerY, 10F, paint)
    }

    /**
     * Longer side is always 960: aspect 2 gives 960x480, aspect 0.5 gives 480x960. The whole
     * bitmap is flooded with the fill colour.
     */
    private fun getBitmap(asp: Float): Bitmap {
        val bitmap = if (asp > 1) {
            Bitmap.createBitmap(maxBitmapSize.toInt(), (maxBitmapSize / asp).toInt(), Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap((asp * maxBitmapSize).toInt(), maxBitmapSize.toInt(), Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas()
        canvas.setBitmap(bitmap)
        canvas.drawColor(areColor)
        return bitmap
    }

    private fun init(context: Context) {
        paint.isAntiAlias = true
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DARKEN)
        // Stroke style with round caps and joins makes a path through sampled touch points read as
        // a continuous brush.
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.color = Color.parseColor("#BF2543")
        themeColor = ContextCompat.getColor(context, R.color.flow_main)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        viewRectF.set(0F, 0F, width.toFloat(), height.toFloat())
        // Offscreen layer so CLEAR and DST_IN composite only against this view's drawing;
        // restoreToCount merges it back.
        val i = canvas.saveLayer(0F, 0F, width.toFloat(), height.toFloat(), null)
        if (operationMode == OperationMode.SIZE) {
            drawSize(canvas)
        } else {
            drawPointF(canvas)
        }
        canvas.restoreToCount(i)
    }

    /**
     * Maps the internal 0.05..0.4 radius to 0..1, the inverse of setInitValue: 0.225 gives 0.5.
     */
    fun getRadius(): Float {
        return (radius - 0.05F) / 0.35F
    }

    private fun limitCircle() {
        radius = max(0.05F, min(0.4F, radius))
        centerPointF.x = max(0F, min(1F, centerPointF.x))
        centerPointF.y = max(0F, min(1F, centerPointF.y))
    }

    //处理手势操作
    private var mIsValidRange = false  //是否为有效的滑动范围
    /**
     * Pixel position the pan is measured from; shifted when the tracked finger lifts so the circle
     * does not jump.
     */
    private val mDownPointF = PointF()
    private var mMoveTrackId = 0
    private var mIsSingleFinger = true
    /**
     * Finger spacing at gesture start; scaling only happens when this is above zero.
     */
    private var mStartLen = 0.0
    /**
     * Spacing ratio frozen when a finger lifts, reused so the radius holds steady until a new down
     * rebases.
     */
    private var mTempZoom = 1F
    private val mTempCenter = PointF()
    /**
     * Centre and radius snapshots taken at gesture start; pan and zoom are applied to these, not
     * accumulated per event.
     */
    private var mTempRadius = 0.25F
    private val mMovePointF = PointF()
    private val mCenterPointF = PointF()
    /**
     * Normalized points of the stroke in progress; onTouchEvent clears it after routing an up
     * event.
     */
    private val mTempPointFList = mutableListOf<PointF>()
    private var mIsTouchUp = false
    /**
     * Each move adds the point to both the stroke and pointFList, so the region grows live; on up
     * the stroke is copied into a mode-0 source because the buffer is cleared right after.
     */
    private fun touchAdd(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                convertPointF(mMovePointF)
                mTempPointFList.add(PointF(mTempPointF.x, mTempPointF.y))
                addPointF(mTempPointF.x, mTempPointF.y)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val arrayList = ArrayList<PointF>()
                arrayList.addAll(mTempPointFList)
                sourceList.add(ParticleSource(0, arrayList))
                dataLiveData.postValue(OperationMode.ADD)
                revokeList.clear()
            }
        }
        invalidate()
    }

    /**
     * Same flow as touchAdd, but moves erase points immediately and the committed stroke has mode
     * 1.
     */
    private fun touchDelete(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                convertPointF(mMovePointF)
                mTempPointFList.add(PointF(mTempPointF.x, mTempPointF.y))
                deletePointF(mTempPointF.x, mTempPointF.y)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val arrayList = ArrayList<PointF>()
                arrayList.addAll(mTempPointFList)
                sourceList.add(ParticleSource(1, arrayList))
                dataLiveData.postValue(OperationMode.DELETE)
                revokeList.clear()
            }
        }
        invalidate()
    }

    /**
     * One finger pans the centre by the drag as a fraction of the view (108 px on a 1080 px width
     * moves it 0.1); two fingers scale the snapshot radius by the spacing ratio. Clamping, posting
     * and redraw run for every routed event.
     */
    private fun touchSize(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                if (mIsSingleFinger) {
                    val dx = (mMovePointF.x - mDownPointF.x) / width
                    val dy = (mMovePointF.y - mDownPointF.y) / height
                    centerPointF.set(mTempCenter.x + dx, mTempCenter.y + dy)
                } else {
                    if (mIsValidRange && (mStartLen > 0)) {
                        radius = if (mIsTouchUp) {
                            mTempRadius * mTempZoom
                        } else {
                            mTempRadius * (GestureGeometry.getSpacing(event, mStartLen) / mStartLen).toFloat()
                        }
                    }
                }
            }
        }
        limitCircle()
        dataLiveData.postValue(OperationMode.SIZE)
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mMovePointF.set(event.x, event.y)
        val pointerIndex = event.actionIndex
        mMoveTrackId = event.getPointerId(pointerIndex)
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // Baselines are taken only while no valid gesture is running; a later down while
                // valid rebases only after a finger has lifted.
                if (!mIsValidRange) {
                    //单指 或 第一个判定为有效的操作
                    mIsSingleFinger = event.pointerCount <= 1
                    mIsValidRange = false
                    mIsTouchUp = false
                    mTempPointFList.clear()
                    mDownPointF.set(event.x, event.y)
                    mCenterPointF.set(GestureGeometry.getMidpoint(event, mDownPointF))
                    if (mCenterPointF.x < -1F && mCenterPointF.y < -1F) {
                        mCenterPointF.set(mDownPointF)
                    }
                    mStartLen = GestureGeometry.getSpacing(event)
                    mTempCenter.set(centerPointF)
                    mTempRadius = radius
                } else {
                    if (mIsTouchUp) {
                        mIsTouchUp = false
                        mDownPointF.set(event.x, event.y)
                        mCenterPointF.set(GestureGeometry.getMidpoint(event, mDownPointF))
                        if (mCenterPointF.x < 0 || mCenterPointF.y < 0) {
                            mCenterPointF.set(0.5f, 0.5f)
                        }
                        mStartLen = GestureGeometry.getSpacing(event)
                        mTempCenter.set(centerPointF)
                        mTempRadius = radius
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (!mIsValidRange) {
                    // A single finger must travel past GestureGeometry.isDistanceGreater's
                    // threshold first; with more fingers the gesture is valid at once.
                    mIsValidRange = !mIsSingleFinger || GestureGeometry.isDistanceGreater(mDownPointF, mMovePointF)
                }

            }
        }

        // Add and erase act only on single-finger gestures; MIRROR ignores touch.
        if (mIsValidRange) {
            when (operationMode) {
                OperationMode.ADD -> {
                    if (mIsSingleFinger) {
                        touchAdd(event)
                    }
                }

                OperationMode.DELETE -> {
                    if (mIsSingleFinger) {
                        touchDelete(event)
                    }
                }

                OperationMode.SIZE -> {
                    touchSize(event)
                }

                else -> {}
            }
        }
        // Cleanup runs after routing so touchAdd and touchDelete can commit mTempPointFList before
        // it is cleared here.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                mIsTouchUp = true
                mIsValidRange = false
                mTempPointFList.clear()
            }

            MotionEvent.ACTION_POINTER_UP -> {
                try {
                    val pointerId = event.getPointerId(pointerIndex)
                    if (pointerId == mMoveTrackId) {
                        //抬起手指时，将按下点平移到剩余的手指上
                        val newIndex =
                            if (pointerIndex == event.pointerCount - 1) event.pointerCount - 2 else event.pointerCount - 1
                        val newTrackX = event.getX(newIndex)
                        val newTrackY = event.getY(newIndex)
                        mDownPointF.x += (newTrackX - mMovePointF.x)
                        mDownPointF.y += (newTrackY - mMovePointF.y)
                    }
                } catch (_: Exception) {
                }
                // Freezing the ratio keeps the radius fixed while the remaining finger moves.
                mTempZoom = (GestureGeometry.getSpacing(event, mStartLen) / mStartLen).toFloat()
                mIsTouchUp = true
            }
        }
        return true
    }


    fun isIntercept(event: MotionEvent): Boolean {
        // True only for multi-finger events outside SIZE mode, where this view ignores them.
        return operationMode != OperationMode.SIZE && event.pointerCount > 1
    }

    //撤销
    fun revoke() {
        // Moves the newest stroke to revokeList and replays the rest; nothing happens with no
        // strokes.
        if (sourceList.size > 0) {
            revokeList.add(sourceList.removeLast())
            calculateRegion()
            dataLiveData.postValue(OperationMode.ADD)
            invalidate()
        }
    }

    //是否可以撤销
    fun isRevoke() = sourceList.size > 0

    //是否可以还原
    fun isUndo() = revokeList.size > 0

    //还原
    fun undo() {
        // Puts the most recently revoked stroke back and replays.
        if (revokeList.size > 0) {
            sourceList.add(revokeList.removeLast())
            calculateRegion()
            dataLiveData.postValue(OperationMode.DELETE)
            invalidate()
        }
    }

    fun freshPointF() {
        // Posts without changing state so observers read pointFList again.
        dataLiveData.postValue(OperationMode.ADD)
    }

    fun setInitValue(radius: Float, center: PointF, orderList: List<ParticleSource>) {
        // Maps an input of 0..1 onto 0.05..0.4: 1 gives 0.4, 0 gives 0.05. No clamping or redraw
        // happens here.
        this.radius = radius * 0.35F + 0.05F
        centerPointF.set(center)
        sourceList.clear()
        if (orderList.isNotEmpty()) {
            sourceList.addAll(orderList)
            calculateRegion()
        }
    }

    fun defaultRegion(defaultList: MutableList<PointF>): MutableList<PointF> {
        // Seeds one add stroke only when none exist: the given points, or a 21x21 grid from 0.10
        // to 0.30 on both axes in 0.01 steps (441 points), which the 0.005 dedupe keeps whole.
        if (sourceList.size <= 0) {
            if (defaultList.size > 0) {
                sourceList.add(ParticleSource(0, defaultList))
            } else {
                val list = mutableListOf<PointF>()
                for (i in 10..30) {
                    for (j in 10..30) {
                        list.add(PointF(i / 100F, j / 100F))
                    }
                }
                sourceList.add(ParticleSource(0, list))
            }
        }
        calculateRegion()
        return pointFList
    }

    /**
     * Flips x of every saved and revoked stroke point, the region and the circle centre, so 0.2
     * becomes 0.8; points are changed in place and each stroke's list is cast to a mutable list to
     * refill it.
     */
    fun mirrorHorizontal() {

        (sourceList + revokeList).forEach {
            val arrayList = it.list.mapTo(ArrayList(it.list.size)) { pointF ->
                pointF.set(1 - pointF.x, pointF.y)
                pointF
            }.toMutableList()
            (it.list as MutableList<PointF>).clear()
            (it.list as MutableList<PointF>).addAll(arrayList)
        }

        val arrayList = pointFList.mapTo(ArrayList(pointFList.size)) { pointF ->
            pointF.set(1 - pointF.x, pointF.y)
            pointF
        }.toMutableList()
        pointFList.clear()
        pointFList.addAll(arrayList)
        centerPointF.set(1 - centerPointF.x, centerPointF.y)

        dataLiveData.postValue(OperationMode.MIRROR)
        invalidate()
    }

}
