/*
 * Draws a circular magnifier lens. A square of mShowBitmap around the point set by setFactor is
 * enlarged into a lens near the top-left corner, or near the top-right when that point lies under
 * the lens. When mMaskBitmap is set, a tint is laid over the lens only where the mask has alpha,
 * trimmed to the part of the lens that has image behind it. A DST_IN pass with a cached circle
 * bitmap then cuts the layer to a circle, and a ring and an optional centre dot are drawn on top.
 * Nothing is drawn until mIsDraw is true and mShowBitmap is set; set mShowBitmap before
 * mMaskBitmap so the mask is scaled to match.
 */
package com.dalrivio.veflow.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.alvaza.base.lib.utils.BitmapUtils

/**
 * 放大镜
 *
 */
class MagnifierView : View {
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle) {
        init()
    }

    /**
     * Lens radius in pixels: the lens is a 320 square showing a 160 source square, so image
     * content is enlarged twice.
     */
    private val maxRadius = 160f
    /**
     * Offset of the lens from the view's top and left edges.
     */
    private val padding = 10f
    private val mFreezeColor = Color.parseColor("#ccBF2543")

    /**
     * DST_IN keeps what is already in the layer only where the drawn bitmap has alpha; it is used
     * for both the mask pass and the circle cut.
     */
    private val mDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    private var mCircleBitmap: Bitmap? = null
    private var mColorBitmap: Bitmap? = null

    private val mBitmapPaint = Paint()
    private val mDstRectF = RectF()
    private val mDstColorRectF = RectF()

    private val mBitmapShowRect = Rect()
    private val mBitmapCircleRect = Rect()
    private val mPaintPoint = Paint()
    private val mPaintCircle = Paint()

    /**
     * Recycles the previous mask. When mShowBitmap is set and getZoomBitmap returns a bitmap, a
     * copy scaled to mShowBitmap's size is stored instead, because the mask is cut with the same
     * source rect as the shown bitmap. Setting it does not redraw.
     */
    var mMaskBitmap: Bitmap? = null
        set(value) {
            if (field != null && !field!!.isRecycled) {
                field?.recycle()
            }
            mShowBitmap?.apply {
                val bitmap = BitmapUtils.getZoomBitmap(value, width, height)
                bitmap?.also {
                    field = it
                    return
                }
            }
            field = value
        }

    /**
     * Builds the circle bitmap once, or again if it was recycled, then draws it with DST_IN over
     * the lens so everything outside the circle in the layer is cleared; the ring is drawn after
     * the cut so it stays whole.
     */
    private fun drawCircleBitmap(canvas: Canvas) {
        if (null == mCircleBitmap || mCircleBitmap!!.isRecycled) {
            //初始化示
            mCircleBitmap = Bitmap.createBitmap(
                (maxRadius * 2).toInt(),
                (maxRadius * 2).toInt(),
                Bitmap.Config.ARGB_8888
            )
            val circleCanvas = Canvas()
            circleCanvas.setBitmap(mCircleBitmap)
            // mBitmapPaint has no xfermode here, because every use that sets one clears it
            // afterwards.
            circleCanvas.drawCircle(maxRadius, maxRadius, maxRadius, mBitmapPaint)
            //要绘制源的rect大小
            mBitmapCircleRect.set(0, 0, (maxRadius * 2).toInt(), (maxRadius * 2).toInt())
        }

        //要绘制的目标rect大小
        mBitmapPaint.xfermode = mDuffXfermode

        mCircleBitmap?.also {
            canvas.drawBitmap(
                it,
                mBitmapCircleRect,
                mDstRectF,
                mBitmapPaint
            )
        }
        mBitmapPaint.xfermode = null

        canvas.drawCircle(mDstRectF.centerX(), mDstRectF.centerY(), maxRadius, mPaintCircle)
    }

    /**
     * Makes a new lens-sized bitmap filled with mFreezeColor on each read; onDraw keeps it in
     * mColorBitmap so this runs only when that is missing or recycled.
     */
    private val bitmap: Bitmap
        get() {
            val freezeBitmap = Bitmap.createBitmap(
                mDstRectF.width().toInt(),
                mDstRectF.height().toInt(),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas()
            canvas.setBitmap(freezeBitmap)
            canvas.drawColor(mFreezeColor)
            return freezeBitmap
        }

    private fun init() {
        mBitmapPaint.isAntiAlias = true
        mPaintCircle.setColor(Color.parseColor("#FD7D46"))
        mPaintCircle.style = Paint.Style.STROKE
        mPaintCircle.strokeWidth = 4f
        mPaintCircle.isAntiAlias = true

        mPaintPoint.setColor(Color.parseColor("#FD7D46"))
        mPaintPoint.style = Paint.Style.FILL
        mPaintPoint.isAntiAlias = true
    }

    var mShowBitmap: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }

    var mIsDraw = false
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Position in the shown bitmap as fractions of its width and height; 0.5 is the centre.
     */
    private var mFactorX = 0.5f
    private var mFactorY = 0.5f


    private val mMatrix = Matrix()
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!mIsDraw) {
            return
        }
        val bitmap = mShowBitmap ?: return
        // Lens square from 10 to 330 on both axes.
        mDstRectF.set(padding, padding, padding + maxRadius * 2, padding + maxRadius * 2)
        mDstColorRectF.set(mDstRectF)

        // Drawing into an offscreen layer lets the DST_IN passes cut only the lens content, not
        // what lies under the view.
        val saveCount = canvas.saveLayer(
            0f, 0f,
            width.toFloat(), height.toFloat(), mBitmapPaint
        )

        // When the point, taken as a fraction of the view, falls under the lens, the lens is moved
        // right by the view width minus its diameter: for a 1080-wide view the bound is 330/1080,
        // about 0.31, so x 0.2 moves it 760 pixels right.
        if (mFactorX < mDstRectF.right / width && mFactorY < mDstRectF.bottom / height) {
            mMatrix.reset()
            mMatrix.postTranslate(width - mDstRectF.width(), 0f)
            canvas.matrix = mMatrix
        }

        // Source square of 160 around the point: for a 1000x800 bitmap at 0.5, 0.5 it spans
        // 420..580 by 320..480.
        mBitmapShowRect.set(
            (mFactorX * bitmap.width - maxRadius / 2).toInt(),
            (mFactorY * bitmap.height - maxRadius / 2).toInt(),
            (mFactorX * bitmap.width + maxRadius / 2).toInt(),
            (mFactorY * bitmap.height + maxRadius / 2).toInt()
        )

        // Where the source square runs past the bitmap, the tint rect shrinks by twice the
        // overflow, since one source pixel fills two lens pixels: left -20 moves the tint's left
        // edge in by 40.
        if (mBitmapShowRect.left < 0) {
            mDstColorRectF.left -= mBitmapShowRect.left * 2f
        } else if (mBitmapShowRect.right > bitmap.width) {
            mDstColorRectF.right -= (mBitmapShowRect.right - bitmap.width) * 2f
        }

        if (mBitmapShowRect.top < 0) {
            mDstColorRectF.top -= mBitmapShowRect.top * 2f
        } else if (mBitmapShowRect.bottom > bitmap.height) {
            mDstColorRectF.bottom -= (mBitmapShowRect.bottom - bitmap.height) * 2f
        }

        //绘制显示的bitmap
        canvas.drawBitmap(bitmap, mBitmapShowRect, mDstRectF, mPaintPoint)

        // The tint goes into its own layer so the DST_IN mask pass trims only the tint before it
        // is merged onto the lens.
        this.mMaskBitmap?.let { maskBitmap ->
            val bitmapSaveCount = canvas.saveLayer(
                0f, 0f,
                width.toFloat(), height.toFloat(), mBitmapPaint
            )
            if (mColorBitmap == null || mColorBitmap!!.isRecycled) {
                mColorBitmap = this.bitmap
            }

            if (null != mColorBitmap) {
                //绘制灰度
                canvas.drawBitmap(
                    mColorBitmap!!,
                    null,
                    mDstColorRectF,
                    mBitmapPaint
                )
            }
            // Keeps the tint only where the mask, cut with the same source square as the image,
            // has alpha.
            mBitmapPaint.xfermode = mDuffXfermode
            //绘制遮罩
            canvas.drawBitmap(
                maskBitmap,
                mBitmapShowRect,
                mDstRectF, mBitmapPaint
            )
            mBitmapPaint.xfermode = null
            canvas.restoreToCount(bitmapSaveCount)
        }

        //绘制遮罩(圆)
        drawCircleBitmap(canvas)

        if (mIsPoint) {
            //绘制中心点
            canvas.drawCircle(mDstRectF.centerX(), mDstRectF.centerY(), 10f, mPaintPoint)
        }
        canvas.restoreToCount(saveCount)
    }

    var mIsPoint = true
    /**
     * Moves the lens to a new point; x and y are fractions of the shown bitmap, as used in onDraw.
     */
    fun setFactor(x: Float, y: Float) {
        mFactorX = x
        mFactorY = y
        invalidate()
    }
}
