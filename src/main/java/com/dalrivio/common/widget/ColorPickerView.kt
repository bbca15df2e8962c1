/*
 * Draws a saturation/value square for the current hue with a crosshair indicator, and reports the
 * ARGB color picked by touch. drawPanel renders the square into a cached bitmap, redrawing it only
 * when the hue changes. It then draws the bitmap with a border and places the crosshair through
 * saturationValueToPoint. Touches are mapped back through pointToSaturationValue. The listener is
 * told when the finger goes up or the gesture is cancelled, and on setHue, which lets an outside
 * hue control drive this panel. setColor loads alpha, hue, saturation and value without notifying.
 * panelRect and valueShader are fixed from the view size on the first draw.
 */
package com.dalrivio.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.lannovo.R

/**
 * @description 调色板控件
 */
class ColorPickerView : View {
    /**
     * Panel inset of 5 px from the top and 10 px from each side, with none at the bottom.
     */
    private val topPadding = 5f
    private val horizontalPadding = 10f
    private val cornerRadius = 20F

    private var svCache: BitmapCache? = null

    private var valueShader: Shader? = null
    private var saturationShader: Shader? = null

    private val gradientPaint = Paint()
    private val indicatorPaint = Paint()
    private val borderPaint = Paint()
    private val panelRect = RectF()
    private val bitmapRect = RectF()

    /**
     * Current color held as alpha plus HSV; saturation and value run from 0 to 1.
     */
    private var alpha = 0xFF
    private var hue = 180f
    private var saturation = .5f
    private var value = .5f
    private val touchPoint = PointF()

    var listener: OnColorChangedListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaints()
    }

    private fun drawPanel(canvas: Canvas) {
        // Set only while empty, so the panel keeps its first-draw size.
        if (panelRect.isEmpty) panelRect.set(
            horizontalPadding,
            topPadding,
            width - horizontalPadding,
            height.toFloat()
        )

        // Vertical opaque white-to-black gradient over the panel height, built once.
        if (valueShader == null) valueShader = LinearGradient(
            0f, 0f, 0f, panelRect.height(),
            -0x1, -0x1000000, Shader.TileMode.CLAMP
        )

        // 缓存的面板按色相重绘
        if (svCache == null || svCache!!.value != hue) {
            // Reached on the first draw and whenever hue differs from the hue recorded in
            // svCache.value.
            if (svCache == null) svCache = BitmapCache()

            // The bitmap is allocated once and reused across hue changes.
            if (svCache!!.bitmap == null) svCache!!.bitmap = Bitmap.createBitmap(
                panelRect.width().toInt(),
                panelRect.height().toInt(), Bitmap.Config.ARGB_8888
            )

            val bitmap = svCache!!.bitmap
            if (bitmap != null) {
                if (svCache!!.canvas == null) svCache!!.canvas = Canvas(bitmap)

                val rgb = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))
                // Horizontal white-to-pure-hue gradient. Multiplied with the vertical gradient, it
                // gives white at top-left, the pure hue at top-right and black along the bottom.
                saturationShader = LinearGradient(
                    0f, 0f,
                    panelRect.width(), 0f,
                    -0x1, rgb,
                    Shader.TileMode.CLAMP
                )
                if (valueShader != null && saturationShader != null) {
                    gradientPaint.shader = ComposeShader(
                        valueShader!!,
                        saturationShader!!,
                        PorterDuff.Mode.MULTIPLY
                    )
                }

                // Operator form of RectF.set, making the rect cover the whole bitmap.
                bitmapRect[0f, 0f, bitmap.width.toFloat()] = bitmap.height.toFloat()
                svCache?.canvas?.drawRoundRect(bitmapRect, cornerRadius, cornerRadius, gradientPaint)
                // Records the hue, so later draws skip the rebuild until setHue or setColor
                // changes it.
                svCache!!.value = hue
            }
        }

        svCache?.bitmap?.let {
            canvas.drawBitmap(it, null, panelRect, null)
            canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, borderPaint)
        }

        val point = saturationValueToPoint(saturation, value)

        val x = point.x
        val y = point.y

        // The crosshair has four 10 px arms with a 12 px gap around the selected point.
        canvas.drawLine(x - 16, y , x - 6, y , indicatorPaint)
        canvas.drawLine(x + 6, y, x + 16, y, indicatorPaint)

        canvas.drawLine(x, y - 16, x, y - 6, indicatorPaint)
        canvas.drawLine(x, y + 6, x, y + 16, indicatorPaint)
    }

    private fun initPaints() {
        indicatorPaint.isAntiAlias = true
        indicatorPaint.style = Paint.Style.FILL
        indicatorPaint.strokeWidth = 4f
        indicatorPaint.color = -1

        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = 4f
        borderPaint.color = ContextCompat.getColor(context, R.color.transparent_black20)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Down stores the start point; only gestures starting inside the panel change the color.
        val update = when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchPoint.set(event.x, event.y)
                updateFromTouch(event)
            }

            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> updateFromTouch(
                event
            )

            else -> false
        }

        if (update) {
            // The view redraws on every move, but the color goes to the listener only when the
            // gesture ends.
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) listener?.onColorChange(
                Color.HSVToColor(alpha, floatArrayOf(hue, saturation, value))
            )
            invalidate()
            return true
        }

        return super.onTouchEvent(event)
    }

    private fun updateFromTouch(event: MotionEvent): Boolean {
        if (panelRect.contains(touchPoint.x, touchPoint.y)) {
            val sv = pointToSaturationValue(event.x, event.y)
            saturation = sv[0]
            value = sv[1]
            return true
        }
        return false
    }

    private fun pointToSaturationValue(x: Float, y: Float): FloatArray {
        val result = FloatArray(2)
        val width = panelRect.width()
        val height = panelRect.height()

        val realX = if (x < panelRect.left) 0f
        else if (x > panelRect.right) width
        else x - panelRect.left

        val realY = if (y < panelRect.top) 0f
        else if (y > panelRect.bottom) height
        else y - panelRect.top

        // The point is clamped to the panel, then normalised: with left 10, top 5, width 200 and
        // height 100, the point (110, 30) gives saturation 100/200 = 0.5 and value 1 - 25/100 =
        // 0.75.
        result[0] = 1f / width * realX
        result[1] = 1 - 1f / height * realY

        return result
    }

    private fun saturationValueToPoint(saturation: Float, value: Float): PointF {
        val height = panelRect.height()
        val width = panelRect.width()
        val point = PointF()
        // Inverse of pointToSaturationValue: saturation 0.5 and value 0.75 map back to (110, 30)
        // in the same panel.
        point.x = width * saturation + panelRect.left
        point.y = height * (1f - value) + panelRect.top
        return point
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawPanel(canvas)
    }

    fun setColor(color: Int) {
        val red = Color.red(color)
        val blue = Color.blue(color)
        val green = Color.green(color)

        val hsv = FloatArray(3)
        Color.RGBToHSV(red, green, blue, hsv)

        alpha = Color.alpha(color)
        hue = hsv[0]
        saturation = hsv[1]
        value = hsv[2]

        invalidate()
    }

    fun setHue(hue: Float) {
        // Clamped to 0 to 360; the listener is notified right away using the current saturation,
        // value and alpha.
        this.hue = Math.min(360f, Math.max(0f, hue))
        listener?.onColorChange(Color.HSVToColor(alpha, floatArrayOf(this.hue, saturation, value)))
        invalidate()
    }

    private class BitmapCache {
        var canvas: Canvas? = null
        var bitmap: Bitmap? = null
        var value: Float = 0.toFloat()
    }

    interface OnColorChangedListener {
        fun onColorChange(color: Int)
    }
}
