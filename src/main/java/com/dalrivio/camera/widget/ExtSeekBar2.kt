/*
 * Extends the library seek bar with the app's track, progress and text colours and its thumb, all
 * set at construction. It adds a switch that hides the filled part of the track, a right-to-left
 * fill mode and an optional white dot marking a default value. The requested progress colour is
 * kept so that setIsProgressColor can reapply it after toggling.
 */
package com.dalrivio.camera.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import app.resids.ColorResIds
import app.resids.DrawableResIds
import com.lannovo.widget.ExtSeekBar

class ExtSeekBar2(context: Context?, attrs: AttributeSet?) : ExtSeekBar(context, attrs) {

    private var progressShown = true
    /**
     * The last colour requested through setProgressColor, kept even while the fill is hidden so
     * that turning the fill back on restores it.
     */
    private var progressColor = 0

    init {
        context?.let {
            setBgColor(ContextCompat.getColor(it, ColorResIds.trackBackground))
            setProgressColor(ContextCompat.getColor(it, ColorResIds.progress))
            setTextColor(ContextCompat.getColor(it, ColorResIds.highlight))
        }
        setThumb(DrawableResIds.seekBarThumb)
    }

    /** Whether the part before the thumb takes the progress colour; if not, the track is one colour. */
    fun setIsProgressColor(shown: Boolean) {
        progressShown = shown
        setProgressColor(progressColor)
    }

    override fun setProgressColor(color: Int) {
        progressColor = color
        // When the fill is hidden the parent gets transparent, so the filled part shows the track
        // background instead.
        super.setProgressColor(if (progressShown) color else Color.TRANSPARENT)
    }

    /** A reversed bar fills from its right end. */
    fun setIsSpeedReverse(reverse: Boolean) {
        layoutDirection = if (reverse) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }

    /** The thumb's colour. */
    fun setPaintColor(color: Int) {
        thumbTintList = ColorStateList.valueOf(color)
    }

    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var isDefaultValue = false
    private var defaultValue = 0

    /** Whether the setting's default value ([setDefaultValue]) is marked on the track. */
    fun setIsDefaultValue(isDefault: Boolean) {
        isDefaultValue = isDefault
        invalidate()
    }

    fun setDefaultValue(value: Int) {
        defaultValue = value
        invalidate()
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With max at zero or below, no mark is drawn.
        if (isDefaultValue && max > 0) {
            // Float division keeps the position exact. For example, width 300 with 10 padding on
            // each side and default 25 of max 100 gives offset 280 * 25 / 100 = 70.
            val offset = (width - paddingLeft - paddingRight) * defaultValue / max.toFloat()
            // Continuing that example, x is 10 + 70 = 80 left-to-right, or 300 - 10 - 70 = 220
            // right-to-left, so the mark follows the fill direction.
            val x = if (layoutDirection == LAYOUT_DIRECTION_RTL) width - paddingRight - offset else paddingLeft + offset
            // The radius is 3 dp converted to pixels through the display density, and the dot is
            // centred vertically.
            canvas.drawCircle(x, height / 2f, 3 * resources.displayMetrics.density, markPaint)
        }
    }
}
