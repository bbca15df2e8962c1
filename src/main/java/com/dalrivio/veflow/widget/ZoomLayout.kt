/*
 * Fits its children into a rectangle set by an aspect ratio and a normalized show rect, and turns
 * raw touches into pan and pinch callbacks given as fractions of the view's width and height.
 * onMeasure computes that rectangle into positionRectF and passes the size to CanvasSize, and
 * onLayout then places every child on it, so neither acts until setAspectRatio gives a positive
 * ratio. onTouchEvent sends each action to touchDown, touchMove, touchPointerUp or touchUp, which
 * share the down, move and center points, the starting spacing and the validity and lift flags. A
 * gesture reports nothing until touchMove accepts it; OnZoomListener then gets onTouchDown, then
 * onTouchMove or onZoom, and onTouchUp when the gesture ends.
 */
package com.dalrivio.veflow.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import app.media.GestureGeometry
import com.dalrivio.veflow.apply.CanvasSize
import kotlin.math.abs

class ZoomLayout : ViewGroup {
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    private var mInterceptListener: OnInterceptListener? = null
    private var mListener: OnZoomListener? = null
    /** 图片对应的根据宽高比决定的缩放和位置信息 */
    private val positionRectF = Rect()
    /** 展示图片需要裁剪的范围 */
    private val showRectF = RectF(0f, 0f, 1f, 1f)

    fun setInterceptListener(listener: OnInterceptListener?) {
        this.mInterceptListener = listener
    }

    fun setListener(listener: OnZoomListener) {
        this.mListener = listener
    }

    // 宽高比
    private var aspectRatio = 0f
    /**
     * While false, every down restarts tracking from scratch and no move or zoom callbacks are
     * sent.
     */
    private var mIsValidRange = false // 是否在有效的操作范围之内
    private var mIsSingleFinger = false // 单指/多指
    private var mIsTouchUp = false // 离开屏幕
    /**
     * Set on every event from the pointer at actionIndex, so touchPointerUp compares it with an id
     * read from the same event.
     */
    private var mMoveTrackId = 0 // 当前移动的手指id

    private val mTempPointF = PointF()
    private val mDownPointF = PointF() // 按下位置
    private val mMovePointF = PointF() // 当前触点位置
    /**
     * touchUp sets this to -1, and any value at or below zero makes the next move run touchDown
     * again.
     */
    private var mStartLen = 0.0  // 两指间距离初始值
    private var mCenterPointF = PointF() // 两指间中点
    private var mTempZoom = 1f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 本触点屏幕坐标
        mMovePointF[event.x] = event.y
        // 本触点id
        mMoveTrackId = event.getPointerId(event.actionIndex)
        // Masking removes the pointer index bits so pointer down and up match for any finger, and
        // every branch returns true, so this view keeps getting the rest of the gesture.
        when (event.action and MotionEvent.ACTION_MASK) {
            // 手指按下
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> touchDown(event)
            MotionEvent.ACTION_POINTER_UP -> touchPointerUp(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchUp()
            MotionEvent.ACTION_MOVE ->
                if (touchMove(event)) {
                    return true
                }
        }
        return true
    }

    private fun onBackDown() {
        // The down point is sent as a fraction of the view size, e.g. a touch at (540, 960) in a
        // 1080x1920 view arrives as (0.5, 0.5).
        mTempPointF[mDownPointF.x / width] = mDownPointF.y / height
        mListener?.onTouchDown(if (mIsSingleFinger) 1 else 2, mTempPointF)
    }

    private fun onBackMove() {
        mListener?.onTouchMove(
            (mMovePointF.x - mDownPointF.x) / width,
            (mMovePointF.y - mDownPointF.y) / height
        )
    }

    private fun onBackZoom(zoom: Float) {
        mTempPointF[mCenterPointF.x / width] = mCenterPointF.y / height
        mListener?.onZoom(
            mTempPointF,
            zoom,
            (mMovePointF.x - mDownPointF.x) / width,
            (mMovePointF.y - mDownPointF.y) / height
        )
    }

    // 第一指按下
    private fun touchDown(event: MotionEvent) {
        // Before the gesture is accepted, a second finger landing resets tracking, so the gesture
        // becomes a two-finger one.
        if (!mIsValidRange) {
            mIsValidRange = false
            mIsTouchUp = false
            // 是否单指
            mIsSingleFinger = event.pointerCount <= 1
            // 记录按下屏幕的位置
            mDownPointF[event.x] = event.y
            // 双指中点
            mCenterPointF.set(GestureGeometry.getMidpoint(event, mDownPointF))
            if (mCenterPointF.x < 0 || mCenterPointF.y < 0) {
                mCenterPointF[0.5f] = 0.5f
            }
            // 双指/单指之间距离
            mStartLen = GestureGeometry.getSpacing(event)
        } else {
            // A finger landing after a lift in mid-gesture resets all reference values and reports
            // onTouchDown at once, since the gesture is already accepted.
            if (mIsTouchUp) { // 如果中途抬起又落下，初始化
                mIsTouchUp = false
                // 记录按下屏幕的位置
                mDownPointF[event.x] = event.y
                // 双指中点
                mCenterPointF.set(GestureGeometry.getMidpoint(event, mDownPointF))
                if (mCenterPointF.x < 0 || mCenterPointF.y < 0) {
                    mCenterPointF[0.5f] = 0.5f
                }
                // 双指/单指之间距离
                mStartLen = GestureGeometry.getSpacing(event)
                onBackDown()
            }
        }
    }

    private fun touchMove(event: MotionEvent): Boolean {
        // Handles moves that arrive with no usable start spacing, such as after touchUp, by
        // treating the move as a down.
        if (mStartLen <= 0.0) {
            // 容错
            touchDown(event)
            return true
        }
        if (mIsValidRange) {
            // 有效范围，回调
            if (mIsSingleFinger) {
                // 单指，移动
                onBackMove()
            } else {
                // 多指，缩放
                if (mIsValidRange && mStartLen > 0.0) {
                    if (mIsTouchUp) {
                        // 中途抬起过手指，沿用抬起时的缩放
                        onBackZoom(mTempZoom)
                    } else {
                        // Zoom is the current spacing over the starting spacing, so fingers spread
                        // from 200 px to 300 px give 1.5.
                        onBackZoom((GestureGeometry.getSpacing(event, mStartLen) / mStartLen).toFloat())
                    }
                }
            }
        } else {
            // 判断是否在有效范围内
            mIsValidRange = if (mIsSingleFinger) {
                // One finger must move far enough from the down point before panning starts, while
                // two fingers are accepted at once.
                GestureGeometry.isDistanceGreater(mDownPointF, mMovePointF)
            } else {
                true
            }
            if (mIsValidRange) {
                onBackDown()
            }
        }
        return false
    }

    private fun touchPointerUp(event: MotionEvent) {
        try {
            // The down point is shifted by the jump to a remaining finger so pan offsets stay
            // continuous: down x 100, tracked finger at 150 (offset 50), remaining finger at 300
            // gives down x 250, so the next move at 300 still reports 50.
            if (event.getPointerId(event.actionIndex) == mMoveTrackId) {
                val idIndex =
                    if (event.actionIndex == event.pointerCount - 1) event.pointerCount - 2 else event.pointerCount - 1
                val oldX = event.getX(idIndex)
                val oldY = event.getY(idIndex)
                mDownPointF.x = mDownPointF.x + oldX - mMovePointF.x
                mDownPointF.y = mDownPointF.y + oldY - mMovePointF.y
            }
        } catch (ignored: Exception) {
        }
        // Freezes zoom at the moment of lift, so the remaining finger only pans until another
        // finger lands.
        mTempZoom = (GestureGeometry.getSpacing(event, mStartLen) / mStartLen)
            .toFloat()
        mIsTouchUp = true
    }

    // 松手
    private fun touchUp() {
        mIsTouchUp = true
        mIsValidRange = false
        mStartLen = -1.0
        if (mListener != null) {
            mListener!!.onTouchUp()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The listener can take events before the children see them; with no listener, or when it
        // declines, the default ViewGroup check applies.
        return if (mInterceptListener != null && mInterceptListener!!.isIntercept(ev)) {
            // 当允许拦截，且拦截层消费了事件
            true
        } else super.onInterceptTouchEvent(ev)
        // 当无拦截层或不允许拦截
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Every child gets the rectangle from onMeasure; with no positive ratio or an empty
        // rectangle, children are not laid out.
        if (aspectRatio > 0f && !positionRectF.isEmpty) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                child.layout(
                    positionRectF.left, positionRectF.top,
                    positionRectF.right, positionRectF.bottom
                )
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio > 0f && !showRectF.isEmpty) {
            // 可用宽度
            val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
                .toFloat()
            // 可用高度
            val parentHeight = MeasureSpec.getSize(heightMeasureSpec)
                .toFloat()
            // 按宽高比适配后的宽高
            val tempWidth: Float
            val tempHeight: Float
            // With a 1000x800 parent and ratio 1.0, 800 < 1000, so the height fills at 800 and the
            // width becomes 800.5, where the 0.5 rounds when the value is truncated.
            if (parentHeight * aspectRatio < parentWidth) {
                // 高度占满，按宽高比计算宽度
                tempHeight = parentHeight
                tempWidth = aspectRatio * parentHeight + 0.5f
            } else {
                // 宽度占满
                tempWidth = parentWidth
                // 设置高度
                tempHeight = parentWidth / aspectRatio + 0.5f
            }
            // The fitted box is centered in the parent, moved by how far the show rect's center is
            // from 0.5 and scaled by its size; the default 0..1 rect in the example above gives
            // left 99 and right 900.
            val tempCenterWidth = parentWidth / 2 + (showRectF.centerX() - 0.5f) * tempWidth
            val tempCenterHeight = parentHeight / 2 + (showRectF.centerY() - 0.5f) * tempHeight
            val w = tempWidth * showRectF.width()
            val h = tempHeight * showRectF.height()
            // 最终宽高
            positionRectF[(tempCenterWidth - w / 2).toInt(),
                    (tempCenterHeight - h / 2).toInt(), (tempCenterWidth + w / 2).toInt()] =
                (tempCenterHeight + h / 2).toInt()
            // Compares the new width with CanvasSize.width before setSize gets the new size, and a
            // match within 0.1 px triggers onSizeSuccess.
            if (abs(CanvasSize.width - w) < 0.1f) {
                mListener?.onSizeSuccess()
            }
            CanvasSize.setSize(w, h)

            // Children are measured to exactly the computed rectangle, which is the one onLayout
            // gives them.
            val pw = MeasureSpec.makeMeasureSpec(positionRectF.width(), MeasureSpec.EXACTLY)
            val ph = MeasureSpec.makeMeasureSpec(positionRectF.height(), MeasureSpec.EXACTLY)
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                child.measure(pw, ph)
            }
        }
    }

    interface OnInterceptListener {
        fun isIntercept(ev: MotionEvent): Boolean
    }

    interface OnZoomListener {
        fun onTouchDown(num: Int, down: PointF)
        fun onTouchUp()
        fun onTouchMove(moveX: Float, moveY: Float)
        fun onZoom(center: PointF, zoom: Float, moveX: Float, moveY: Float)
        fun onSizeSuccess()
    }

    fun setZoom(rectF: RectF) {
        // Values are fractions of the fitted box, and changing them measures and lays out the
        // children again.
        showRectF.set(rectF)
        requestLayout()
        invalidate()
    }

    fun setAspectRatio(asp: Float) {
        // Layout is redone only when the value changes, and a ratio of zero or less leaves the
        // children unmeasured and not laid out.
        if (aspectRatio != asp) {
            aspectRatio = asp
            requestLayout()
            invalidate()
        }
    }
}
