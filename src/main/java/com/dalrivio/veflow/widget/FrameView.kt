package com.dalrivio.veflow.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dalrivio.veflow.R
import app.media.MediaUtils

/**
 * des:边框
 *
 */
class FrameView : View {
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle) {
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.STROKE
        // Property initializers run before this body, so the resource colour replaces the hex
        // default.
        mFrameColor = ContextCompat.getColor(context, R.color.flow_main)
    }

    private val mPaint = Paint()
    private val mRectF = RectF()
    var mFrameColor = Color.parseColor("#ffdc4d")
    var mFrameWidth = 6f
    var mFrameRound = MediaUtils.dpToPx(4f).toFloat()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPaint.color = mFrameColor
        mPaint.strokeWidth = mFrameWidth
        if (isSelected) {
            // Set on every selected draw, so it follows later size and frame width changes.
            // Stroke is centred on the path; insetting half its width, 3 for 6, keeps it inside.
            val padding = mFrameWidth / 2
            mRectF.set(
                padding,
                padding,
                (width - padding).toFloat(),
                (height - padding).toFloat()
            )
            canvas.drawRoundRect(mRectF, mFrameRound, mFrameRound, mPaint)
        }
    }
}
