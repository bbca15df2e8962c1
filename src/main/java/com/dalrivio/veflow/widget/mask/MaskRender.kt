package com.dalrivio.veflow.widget.mask

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import com.alvaza.models.MaskObject
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws one mask shape over the picture of a collage. The keyframe holds the shape's geometry:
 * center in -1..1 of the picture (0, 0 is its middle), size as a fraction of the picture, angle in
 * degrees, cornerRadius 0..1; pointFList is kept as the four corners of the shape's box, in 0..1 of
 * the picture.
 */
abstract class MaskRender(protected val context: Context) {
    val keyframe = MaskObject.KeyFrame()

    /** The picture's rect in the layer, in pixels. */
    protected val showRect = RectF()
    private var mediaAngle = 0f

    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * context.resources.displayMetrics.density
    }

    /** showRectF: the picture in 0..1 of the layer; layerRectF: the layer in pixels. */
    fun init(showRectF: RectF, layerRectF: RectF, angle: Int) {
        showRect.set(
            layerRectF.left + showRectF.left * layerRectF.width(),
            layerRectF.top + showRectF.top * layerRectF.height(),
            layerRectF.left + showRectF.right * layerRectF.width(),
            layerRectF.top + showRectF.bottom * layerRectF.height()
        )
        mediaAngle = angle.toFloat()
        updatePoints()
    }

    /** The shape's center in the layer, in pixels. */
    fun centerPx(): PointF = PointF(
        showRect.centerX() + keyframe.center.x * showRect.width() / 2,
        showRect.centerY() + keyframe.center.y * showRect.height() / 2
    )

    fun widthPx() = keyframe.size.width * showRect.width()
    fun heightPx() = keyframe.size.height * showRect.height()

    /** Moves the center by dx, dy pixels. */
    fun move(dx: Float, dy: Float) {
        if (showRect.isEmpty) return
        val c = keyframe.center
        keyframe.setCenter(c.x + dx * 2 / showRect.width(), c.y + dy * 2 / showRect.height())
        updatePoints()
    }

    /** Scales the size by the factor and turns the shape by degrees. */
    fun scaleAndRotate(scale: Float, degrees: Float) {
        val s = keyframe.size
        keyframe.setSize((s.width * scale).coerceIn(0.05f, 4f), (s.height * scale).coerceIn(0.05f, 4f))
        keyframe.setAngle(keyframe.angle + degrees)
        updatePoints()
    }

    private fun updatePoints() {
        if (showRect.isEmpty) return
        val c = centerPx()
        val w = widthPx() / 2
        val h = heightPx() / 2
        val rad = Math.toRadians(keyframe.angle.toDouble())
        val cs = cos(rad).toFloat()
        val sn = sin(rad).toFloat()
        val corners = listOf(PointF(-w, -h), PointF(w, -h), PointF(w, h), PointF(-w, h)).map {
            PointF(
                (c.x + it.x * cs - it.y * sn - showRect.left) / showRect.width(),
                (c.y + it.x * sn + it.y * cs - showRect.top) / showRect.height()
            )
        }
        keyframe.setPointFList(corners)
    }

    fun draw(canvas: Canvas) {
        if (showRect.isEmpty) return
        val c = centerPx()
        canvas.save()
        canvas.clipRect(showRect)
        canvas.rotate(keyframe.angle + mediaAngle, c.x, c.y)
        canvas.translate(c.x, c.y)
        drawShape(canvas, widthPx(), heightPx())
        canvas.restore()
    }

    /** Draws the shape centred on 0, 0, w by h pixels. */
    protected abstract fun drawShape(canvas: Canvas, w: Float, h: Float)

    /** Turns a path drawn in a 0..1 box into a w by h one centred on 0, 0. */
    protected fun fit(path: Path, w: Float, h: Float): Path {
        val m = Matrix()
        m.setScale(w, h)
        m.postTranslate(-w / 2, -h / 2)
        path.transform(m)
        return path
    }
}

class NoneRender(context: Context) : MaskRender(context) {
    override fun drawShape(canvas: Canvas, w: Float, h: Float) {}
}

/** One line through the center; one side of it is kept. */
class LinearRender(context: Context) : MaskRender(context) {
    override fun drawShape(canvas: Canvas, w: Float, h: Float) {
        val far = showRect.width() + showRect.height()
        canvas.drawLine(-far, 0f, far, 0f, paint)
    }
}

/** Two parallel lines h apart; the band between them is kept. */
class MirrorRender(context: Context) : MaskRender(context) {
    override fun drawShape(canvas: Canvas, w: Float, h: Float) {
        val far = showRect.width() + showRect.height()
        canvas.drawLine(-far, -h / 2, far, -h / 2, paint)
        canvas.drawLine(-far, h / 2, far, h / 2, paint)
    }
}

class CircularRender(context: Context) : MaskRender(context) {
    override fun drawShape(canvas: Canvas, w: Float, h: Float) {
        canvas.drawOval(RectF(-w / 2, -h / 2, w / 2, h / 2), paint)
    }
}

class RectangleRender(context: Context) : MaskRender(context) {
    override fun drawShape(canvas: Canvas, w: Float, h: Float) {
        val r = keyframe.cornerRadius * minOf(w, h) / 2
        canvas.drawRoundRect(RectF(-w / 2, -h / 2, w / 2, h / 2), r, r, paint)
    }
}

class FiveStarRender(context: Context) : MaskRender(context) {
    override fun drawShape(canvas: Canvas, w: Float, h: Float) {
        val path = Path()
        for (i in 0 until 10) {
            val r = if (i % 2 == 0) 0.5f else 0.2f
            val a = Math.toRadians(-90.0 + i * 36)
            val x = 0.5f + r * cos(a).toFloat()
            val y = 0.5f + r * sin(a).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        canvas.drawPath(fit(path, w, h), paint)
    }
}

class LoveRender(context: Context) : MaskRender(context) {
    override fun drawShape(canvas: Canvas, w: Float, h: Float) {
        val path = Path().apply {
            moveTo(0.5f, 1f)
            cubicTo(-0.2f, 0.55f, 0.1f, -0.1f, 0.5f, 0.25f)
            cubicTo(0.9f, -0.1f, 1.2f, 0.55f, 0.5f, 1f)
            close()
        }
        canvas.drawPath(fit(path, w, h), paint)
    }
}

/** A four-sided shape through its four corner points. */
class QuadrilateralRender(context: Context) : MaskRender(context) {
    override fun drawShape(canvas: Canvas, w: Float, h: Float) {
        val path = Path().apply {
            moveTo(-w / 2, -h / 2)
            lineTo(w / 2, -h / 2)
            lineTo(w / 2, h / 2)
            lineTo(-w / 2, h / 2)
            close()
        }
        canvas.drawPath(path, paint)
    }
}
