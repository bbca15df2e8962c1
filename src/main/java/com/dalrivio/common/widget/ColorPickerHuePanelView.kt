/*
 * Draws a horizontal hue strip with rounded corners and a draggable thumb, and reports the hue
 * picked by touch. On the first draw, drawPanel builds the strip bitmap and a rounded-rectangle
 * mask. It then composites the two and places the thumb from the current hue through hueToPoint.
 * Touch events map x back to a hue through xToHue and notify the listener, while setColor sets hue
 * and alpha from outside. Both caches are sized from hueRect, which is fixed from the view size on
 * the first draw.
 */
package com.dalrivio.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.lannovo.R

/**
 * @description 调色板控件
 */
class ColorPickerHuePanelView : View {
    /**
     * Strip inset inside the view; the thumb extends half of verticalPadding above and below the
     * strip.
     */
    private val verticalPadding = 20f
    private val horizontalPadding = 10f
    private val thumbHalfWidth = 10f
    private val cornerRadius = 10F

    private var hueCache: BitmapCache? = null
    private var maskCache: BitmapCache? = null

    private val fillPaint = Paint()
    private val strokePaint = Paint()
    private val bitmapPaint = Paint()
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    private val hueRect = RectF()
    private val maskRect = RectF()
    private val thumbRect = RectF()

    /**
     * Alpha from the last setColor, used only for the thumb fill.
     */
    private var alpha = 0xFF
    /**
     * Hue in degrees, with 360 at the strip's left end and 0 at its right end.
     */
    private var hue = 180f
    private val touchPoint = PointF()

    var listener: OnHueChangedListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaints()
    }

    private fun drawPanel(canvas: Canvas) {
        // Set only while still empty, so the strip keeps the size the view had on its first draw.
        if (hueRect.isEmpty) {
            hueRect.set(horizontalPadding, verticalPadding, width - horizontalPadding, height - verticalPadding)
        }

        if (hueCache == null) {
            hueCache = BitmapCache()
            val bitmap = Bitmap.createBitmap(hueRect.width().toInt(), hueRect.height().toInt(), Bitmap.Config.ARGB_8888)
            val newCanvas = Canvas(bitmap)
            hueCache!!.bitmap = bitmap
            hueCache!!.canvas = newCanvas

            // One color per pixel column, with the width rounded to the nearest pixel.
            val pixelColors = IntArray((hueRect.width() + 0.5f).toInt())
            val n = pixelColors.size
            var i = 0
            // Hue starts at 360 on the left and falls by 360/n per column: with n = 300 the step
            // is 1.2 and column 150 gets hue 180.
            var h = 360f
            while (i < n) {
                pixelColors[i] = Color.HSVToColor(floatArrayOf(h, 1f, 1f))
                h -= 360f / n
                i++
            }

            val paint = Paint()
            paint.strokeWidth = 0f
            for (j in pixelColors.indices) {
                paint.color = pixelColors[j]
                newCanvas.drawLine(j.toFloat(), 0f, j.toFloat(), bitmap.height.toFloat(), paint)
            }
        }

        if (maskCache == null) {
            maskCache = BitmapCache()
            // The mask only needs an opaque rounded rectangle; fillPaint's color here does not
            // matter because DST_IN uses only the mask's alpha.
            maskCache!!.bitmap = Bitmap.createBitmap(hueRect.width().toInt(), hueRect.height().toInt(), Bitmap.Config.ARGB_8888)
            maskCache!!.canvas = Canvas(maskCache!!.bitmap!!)
            maskRect.set(0f, 0f, maskCache!!.bitmap!!.width.toFloat(), maskCache!!.bitmap!!.height.toFloat())
            maskCache!!.canvas?.drawRoundRect(maskRect, cornerRadius, cornerRadius, fillPaint)
        }

        hueCache?.let {
            it.bitmap?.let { hueBitmap ->
                val count = canvas.saveLayer(0F, 0F, width.toFloat(), height.toFloat(), bitmapPaint)
                canvas.drawBitmap(hueBitmap, null, hueRect, bitmapPaint)
                bitmapPaint.xfermode = xfermode
                // DST_IN keeps the strip's pixels only where the mask is opaque, cutting the
                // rounded corners.
                maskCache?.bitmap?.let { maskBitmap -> canvas.drawBitmap(maskBitmap, null, hueRect, bitmapPaint) }
                // Cleared so the next drawBitmap of the strip composites normally.
                bitmapPaint.xfermode = null
                canvas.restoreToCount(count)
            }
        }

        val point = hueToPoint(hue)
        fillPaint.color = Color.HSVToColor(alpha, floatArrayOf(hue, 1f, 1f))
        // The thumb is 20 px wide and centred on the hue's x, filled with the pure hue at the
        // stored alpha and outlined with strokePaint.
        thumbRect.set(point.x - thumbHalfWidth, verticalPadding / 2, point.x + thumbHalfWidth, height - verticalPadding / 2)
        canvas.drawRoundRect(thumbRect, 5f, 5f, fillPaint)
        canvas.drawRoundRect(thumbRect, 5f, 5f, strokePaint)
    }

    private fun hueToPoint(hue: Float): PointF {
        val width = hueRect.width()
        // Inverse of xToHue: with left 10, width 300 and hue 180, position is 150 and x is 10 +
        // 300 - 150 = 160.
        val position = hue * width / 360f
        val x = hueRect.left + width - position
        return PointF(x, hueRect.centerY())
    }

    private fun initPaints() {
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL

        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = 4f
        strokePaint.color = ContextCompat.getColor(context, R.color.transparent_black20)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var update = false

        when (event.action) {
            // The down position decides whether the whole gesture edits the hue; later moves keep
            // updating even outside the strip.
            MotionEvent.ACTION_DOWN -> {
                touchPoint.set(event.x, event.y)
                update = updateHueIfInside(event)
            }

            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> update = updateHueIfInside(event)
        }

        if (update) {
            // The listener fires on every updating event, moves included.
            if (listener != null) listener!!.onHueChange(hue)
            invalidate()
            return true
        }

        // Gestures that start outside the strip fall through to the default View handling.
        return super.onTouchEvent(event)
    }

    private fun updateHueIfInside(event: MotionEvent): Boolean {
        // Tests the stored down point, not the current event position.
        if (touchPoint.x >= hueRect.left && touchPoint.x <= hueRect.right && touchPoint.y >= hueRect.top && touchPoint.y <= hueRect.bottom) {
            hue = xToHue(event.x)
            return true
        }
        return false
    }

    private fun xToHue(x: Float): Float {
        val width = hueRect.width()
        // Clamps x to the strip, so dragging past the right edge gives hue 0 and past the left
        // edge gives 360; x = 160 with left 10 and width 300 gives 360 - 150 × 1.2 = 180.
        val realX = if (x < hueRect.left) 0f else if (x > hueRect.right) width else x - hueRect.left
        return 360f - realX * 360f / width
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawPanel(canvas)
    }

    /**
     * Takes hue and alpha from an ARGB color; saturation and value are not kept, and the listener
     * is not called.
     */
    fun setColor(color: Int) {
        val red = Color.red(color)
        val blue = Color.blue(color)
        val green = Color.green(color)

        val hsv = FloatArray(3)
        Color.RGBToHSV(red, green, blue, hsv)

        alpha = Color.alpha(color)
        hue = hsv[0]
        val sat = hsv[1]
        val `val` = hsv[2]

        invalidate()
    }

    private class BitmapCache {
        var canvas: Canvas? = null
        var bitmap: Bitmap? = null
        var value: Float = 0.toFloat()
    }

    interface OnHueChangedListener {
        fun onHueChange(hue: Float)
    }
}
