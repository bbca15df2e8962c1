/*
 * Strokes a rounded rectangle along the view's edges with nothing filled inside, coloured by the
 * view's selected state. Thickness and corner radius are plain pixel values. The colours come from
 * app resources in init or from configure. onDraw reads all four fields on every pass, so changes
 * appear on the next redraw.
 */
package com.dalrivio.camera.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.resids.ColorResIds

/**
 * Draws an outside frame around a hollow center.
 * Configurable: thickness, corner radius, normal color, selected color.
 */
class OutsideFrameView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val mPaint = Paint()

    /**
     * Used directly as the paint's stroke width in pixels.
     */
    private var strokeWidth: Int = 2 // default thickness
    /**
     * Used as both the x and y corner radius, in pixels.
     */
    private var borderRadius: Int = 6 // default corner radius
    private var normalColor: Int = 0
    private var selectedColor: Int = 0
    private val rect = RectF()

    init {
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.STROKE
        strokeWidth = 2
        borderRadius = 6
        normalColor = ContextCompat.getColor(context, ColorResIds.frameNormal)
        selectedColor = ContextCompat.getColor(context, ColorResIds.highlight)
    }

    /**
     * Programmatically configure the frame.
     */
    fun configure(
            width: Int = 2,
            radius: Int = 6,
            color: Int = 0,
            selectColor: Int = ContextCompat.getColor(context, ColorResIds.highlight)
    ) {
        this.strokeWidth = width
        this.borderRadius = radius
        this.normalColor = color
        this.selectedColor = selectColor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The colour follows View.isSelected, so toggling selection switches between the two
        // colours.
        mPaint.color = if (isSelected) selectedColor else normalColor
        mPaint.strokeWidth = strokeWidth.toFloat()

        // Rectangle exactly fits view bounds, offset by half stroke width
        val offset = strokeWidth / 2f
        // For example, a stroke of 4 in a 100×50 view gives the rect (2, 2, 98, 48), and the
        // centred stroke then reaches exactly to each edge.
        rect.set(offset, offset, width - offset, height - offset)

        canvas.drawRoundRect(rect, borderRadius.toFloat(), borderRadius.toFloat(), mPaint)
    }
}
