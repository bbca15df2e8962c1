/*
 * Lays the media out fitted and centred in the view, then keeps a crop frame inside that area that
 * the user can move or resize by touch. Every change to cropRectF[0] is followed by
 * updateFraction, so both entries always describe the same frame. init must run after layout:
 * until then mediaRect and the frame are empty, and setCropAsp, onDraw and touches do nothing.
 */
package com.dalrivio.veflow.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.alvaza.models.MediaObject
import com.dalrivio.veflow.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 裁剪框：画面按比例居中显示，框内为保留区域，框外加阴影。可移动框、拖四个角改变大小；
 * 固定比例时（setFree(false)）拖角保持比例。
 * cropRectF[0] 是框在本视图中的像素位置，cropRectF[1] 是框占画面的比例（0~1）。
 */
class ProportionalCropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    val cropRectF = arrayOf(RectF(), RectF())

    /**
     * The media's fitted area in view pixels; the frame is clamped inside it.
     */
    private val mediaRect = RectF()
    private val shadowPaint = Paint().apply { color = Color.argb(0x99, 0, 0, 0) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.flow_main)
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    /**
     * 24 dp, used both as the corner touch distance and as the smallest frame side while resizing.
     */
    private val handle = 24 * resources.displayMetrics.density
    private var listener: OnProportionalListener? = null
    private var free = true
    /**
     * Width divided by height; zero or negative means no fixed ratio.
     */
    private var aspect = 0f

    /** 0 none, 1 move, 2..5 corners left-top, right-top, right-bottom, left-bottom */
    private var touchMode = 0
    private var lastX = 0f
    private var lastY = 0f

    fun setListener(listener: OnProportionalListener) {
        this.listener = listener
    }

    fun setShadowColor(color: Int) {
        shadowPaint.color = color
        invalidate()
    }

    fun setFree(free: Boolean) {
        this.free = free
    }

    /** 改变裁剪比例：框按新比例在画面中居中，尽量大 */
    fun setCropAsp(asp: Float) {
        aspect = asp
        if (!mediaRect.isEmpty) {
            fitFrame(asp)
            listener?.onAsp(asp)
            invalidate()
        }
    }

    /**
     * 按视图大小放置画面与裁剪框；clipRect 是已有的裁剪（画面像素），有则按它放框。
     * 返回画面在视图中的位置（0~1 的比例），视图尚未布局或画面无尺寸时为空。
     */
    fun init(asp: Float, clipRect: RectF?, showRect: RectF?, media: MediaObject): RectF {
        aspect = asp
        val size = listener?.getMediaSize() ?: intArrayOf(media.width, media.height)
        var mw = size[0].toFloat()
        var mh = size[1].toFloat()
        // At 90 or 270 degrees the shown media is turned, so width and height swap.
        if ((listener?.getAngle() ?: 0) % 180 != 0) {
            val t = mw; mw = mh; mh = t
        }
        if (width <= 0 || height <= 0 || mw <= 0 || mh <= 0) return RectF()
        // Fits the whole media: a 1000 x 500 view and 1920 x 1080 media give scale 0.463, an 889 x
        // 500 area starting at x 55.6.
        val scale = min(width / mw, height / mh)
        val w = mw * scale
        val h = mh * scale
        mediaRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        // clipRect uses the same, possibly swapped, media pixels; a left of 960 out of width 1920
        // lands halfway across mediaRect.
        if (clipRect != null && !clipRect.isEmpty) {
            cropRectF[0].set(
                mediaRect.left + clipRect.left / mw * w, mediaRect.top + clipRect.top / mh * h,
                mediaRect.left + clipRect.right / mw * w, mediaRect.top + clipRect.bottom / mh * h
            )
            updateFraction()
        } else {
            fitFrame(asp)
        }
        invalidate()
        // A non-empty showRect is passed straight back; otherwise the fitted media area as
        // fractions of the view.
        return showRect?.takeIf { !it.isEmpty } ?: normalizedMedia()
    }

    private fun normalizedMedia() = RectF(
        mediaRect.left / width, mediaRect.top / height, mediaRect.right / width, mediaRect.bottom / height
    )

    /**
     * The largest frame of ratio asp centred in the media: an 889 x 500 area with asp 1 gives a
     * 500 x 500 frame in its middle.
     */
    private fun fitFrame(asp: Float) {
        val frame = RectF(mediaRect)
        if (asp > 0) {
            if (mediaRect.width() / mediaRect.height() > asp) {
                val w = mediaRect.height() * asp
                frame.left = mediaRect.centerX() - w / 2
                frame.right = mediaRect.centerX() + w / 2
            } else {
                val h = mediaRect.width() / asp
                frame.top = mediaRect.centerY() - h / 2
                frame.bottom = mediaRect.centerY() + h / 2
            }
        }
        cropRectF[0].set(frame)
        updateFraction()
    }

    private fun updateFraction() {
        val f = cropRectF[0]
        cropRectF[1].set(
            (f.left - mediaRect.left) / mediaRect.width(), (f.top - mediaRect.top) / mediaRect.height(),
            (f.right - mediaRect.left) / mediaRect.width(), (f.bottom - mediaRect.top) / mediaRect.height()
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val f = cropRectF[0]
        if (f.isEmpty) return
        // Top and bottom bands span the full width, while the side bands cover only the frame's
        // height, so no area is darkened twice.
        canvas.drawRect(0f, 0f, width.toFloat(), f.top, shadowPaint)
        canvas.drawRect(0f, f.bottom, width.toFloat(), height.toFloat(), shadowPaint)
        canvas.drawRect(0f, f.top, f.left, f.bottom, shadowPaint)
        canvas.drawRect(f.right, f.top, width.toFloat(), f.bottom, shadowPaint)
        canvas.drawRect(f, framePaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val f = cropRectF[0]
        if (f.isEmpty) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
                // Corners are tested before the interior, so a touch near a corner resizes instead
                // of moving; on a small frame the earlier corner wins.
                touchMode = when {
                    near(event.x, event.y, f.left, f.top) -> 2
                    near(event.x, event.y, f.right, f.top) -> 3
                    near(event.x, event.y, f.right, f.bottom) -> 4
                    near(event.x, event.y, f.left, f.bottom) -> 5
                    f.contains(event.x, event.y) -> 1
                    else -> 0
                }
                // Not consuming the down event sends the rest of this gesture elsewhere.
                if (touchMode == 0) return false
                listener?.onDown()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastX
                val dy = event.y - lastY
                lastX = event.x
                lastY = event.y
                if (touchMode == 1) move(dx, dy) else resize(event.x, event.y)
                updateFraction()
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Reports the media's normalised area, not the crop frame.
                if (touchMode != 0) listener?.onChange(normalizedMedia())
                touchMode = 0
            }
        }
        return true
    }

    private fun near(x: Float, y: Float, px: Float, py: Float) = abs(x - px) < handle && abs(y - py) < handle

    private fun move(dx: Float, dy: Float) {
        val f = cropRectF[0]
        // Clamps the step so the frame stays in the media: with frame left 60, media left 55.6 and
        // dx -10, the frame moves only -4.4.
        val mx = max(mediaRect.left - f.left, min(dx, mediaRect.right - f.right))
        val my = max(mediaRect.top - f.top, min(dy, mediaRect.bottom - f.bottom))
        f.offset(mx, my)
    }

    /** Drags the touched corner; the opposite corner stays. With a fixed ratio the width leads. */
    private fun resize(x: Float, y: Float) {
        val f = cropRectF[0]
        // The touch is clamped to the media, so the dragged corner cannot leave it.
        val cx = min(max(x, mediaRect.left), mediaRect.right)
        val cy = min(max(y, mediaRect.top), mediaRect.bottom)
        val anchorX = if (touchMode == 2 || touchMode == 5) f.right else f.left
        val anchorY = if (touchMode == 2 || touchMode == 3) f.bottom else f.top
        var w = max(abs(cx - anchorX), handle)
        var h = max(abs(cy - anchorY), handle)
        // With a fixed ratio, height follows width and is then capped by the room between the
        // anchor and the media edge: asp 1, an anchor 400 below the media top and w 450 give h
        // 400, then w 400.
        if (!free && aspect > 0) {
            h = w / aspect
            val room = if (anchorY == f.bottom) anchorY - mediaRect.top else mediaRect.bottom - anchorY
            if (h > room) {
                h = room
                w = h * aspect
            }
        }
        // The frame is placed left of or above the anchor when the anchor is the right or bottom
        // edge.
        val left = if (anchorX == f.right) anchorX - w else anchorX
        val top = if (anchorY == f.bottom) anchorY - h else anchorY
        f.set(left, top, left + w, top + h)
    }

    /**
     * init asks getAngle and getMediaSize; a touch calls onDown at its start and onChange at
     * release; setCropAsp calls onAsp after refitting.
     */
    interface OnProportionalListener {
        fun onDown()

        /** rect: 画面在视图中的位置（0~1） */
        fun onChange(rect: RectF?)

        /** 画面的旋转角度（0、90、180、270） */
        fun getAngle(): Int

        fun onAsp(asp: Float)

        /** 画面的宽高（像素） */
        fun getMediaSize(): IntArray
    }
}
