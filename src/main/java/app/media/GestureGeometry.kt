/*
 * Turns touch events, paint metrics and normalised rectangles into the numbers that gesture-driven
 * scaling and moving needs. The touch helpers read only the first two pointers of a MotionEvent.
 * When fewer exist or reading throws, they fall back to a caller-supplied value, so passing the
 * previous result keeps a gesture steady. The text helpers round each metric up to whole pixels.
 * scaleAndTranslateRect maps a 0-1 rectangle into a working space, scales it about a pivot and
 * shifts it, then maps it back and hands it to fitRectInBounds, which clamps size and position in
 * place.
 */
package app.media

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

object GestureGeometry {
    /**
     * 获取旋转角度
     *
     * Get rotate degrees
     *
     * @param event
     */
    fun getRotationAngle(event: MotionEvent, prevDegress: Int): Int {
        // The angle is the direction from pointer 0 to pointer 1: atan2 in radians, converted to
        // degrees and truncated, so it lies in -180..180. Screen y grows downward, so a positive
        // angle turns clockwise. Example: pointer 0 at (0,0) and pointer 1 at (10,10) give
        // atan2(10,10) = π/4, which is 45.
        val rotationDegrees =  try {
            val pointerCount = event.pointerCount
            if (pointerCount >= 2) {
                val point1 =
                    Point(event.getX(0).toInt(), event.getY(0).toInt())
                val point2 =
                    Point(event.getX(1).toInt(), event.getY(1).toInt())
                kotlin.math.atan2((point2.y - point1.y).toDouble(), (point2.x - point1.x).toDouble()).times(180).div(Math.PI).toInt()
            } else prevDegress
        } catch (e: Exception) {
            // Any failure while reading pointers keeps the previous angle instead of making it
            // jump.
            prevDegress
        }
        return rotationDegrees
    }

    /**
     * 获取两指的中点
     *
     * Gets the midpoint of the two fingers
     *
     * @param event
     * @param defaultPointF 默认值。 Default value
     */
    fun getMidpoint(event: MotionEvent, defaultPointF: PointF = PointF(0.5f, 0.5f)): PointF {
        // With fewer than two pointers defaultPointF is returned.
        val midpoint =  try {
            val pointerCount = event.pointerCount
            if (pointerCount >= 2) {
                // Plain average of the first two pointers in view pixels; any further pointers are
                // ignored.
                val x = (event.getX(0) + event.getX(1)) / 2
                val y = (event.getY(0) + event.getY(1)) / 2
                PointF(x, y)
            } else defaultPointF
        } catch (e: Exception) {
            defaultPointF
        }
        return midpoint
    }

    /**
     * 获取手指之间的距离
     *
     * Gets the distance between your fingers
     *
     * @param event
     * @param default 默认值。 Default value
     */
    fun getSpacing(event: MotionEvent, default: Double = 1.0): Double {
        val spacing =  try {
            val pointerCount = event.pointerCount
            if (pointerCount >= 2) {
                val x = abs(event.getX(0).toInt() - event.getX(1))
                val y = abs(event.getY(0).toInt() - event.getY(1))
                // Pythagorean distance between the first two pointers, e.g. dx 30 and dy 40 give
                // 50. The default 1.0 keeps a quotient by this value defined when a second pointer
                // is missing.
                sqrt((x * x + y * y).toDouble())
            } else default
        } catch (e: Exception) {
            default
        }
        return spacing
    }

    /**
     * 获取文本尺寸
     *
     * Get text size
     *
     * @param p
     * @return height, descent
     */
    @JvmStatic
    fun getTextMetrics(p: Paint): IntArray {
        val fm = p.fontMetrics
        // Index 0 is the height from top to bottom of the font box, which includes the space
        // beyond ascent and descent; index 1 is the descent. Both are rounded up.
        return intArrayOf(ceil((fm.bottom - fm.top).toDouble()).toInt(), ceil(fm.descent.toDouble()).toInt())
    }

    /**
     * 获取文本宽度
     *
     * Get text width
     *
     * @param p
     * @param text
     */
    @JvmStatic
    fun getTextWidth(p: Paint, text: String): Int {
        if (!text.isEmpty()) {
            // One width per char, each rounded up before summing, so the total can exceed the
            // unrounded width: 3.2 and 4.5 give 4 + 5 = 9 rather than 7.7.
            val chars = FloatArray(text.length)
            p.getTextWidths(text, chars)
            var textWidth = 0
            for (w in chars) {
                textWidth += ceil(w.toDouble()).toInt()
            }
            return textWidth
        }
        // An empty string gives 0 without calling the paint.
        return 0
    }

    fun isDistanceGreater(one: PointF, two: PointF, threshold: Float = -1f): Boolean {
        // A negative threshold selects MediaUtils.dpToPx(1f) as the minimum. The comparison is
        // strict, so a distance equal to the minimum returns false.
        val minimum = if (threshold < 0) MediaUtils.dpToPx(1f).toFloat() else threshold
        val x = abs(one.x - two.x)
        val y = abs(one.y - two.y)
        val distance = sqrt((x * x + y * y).toDouble()).toFloat()
        return distance > minimum
    }

    /**
     * 修正 RectF，使其符合缩放限制，并使其对齐边界。
     *
     * Corrects the rectangle to comply with scaling restrictions and aligns it with the boundary
     *
     * @param rectF 裁剪框。 Size is 0-1
     * @param  fromEdges 按边缘（否则按中心）限制位置。 Clamp by the edges instead of the center
     */
    fun fitRectInBounds(rectF: RectF, fromEdges: Boolean = true, center: PointF = PointF(0.5f, 0.5f), maxScale: Float = 4f, minScale: Float = 0.2f) {
        val matrix = Matrix()
        //宽高不超过 maxScale。 Limit width and height to maxScale
        if (rectF.width() > maxScale) {
            // The matrix is reset before each step, so each scale acts alone about center on the
            // rectangle's current state, and mapRect writes back into rectF. Example: width 5 with
            // maxScale 4 gives scale 0.8, so width becomes 4 and the aspect ratio is kept. Height
            // is then checked on the already scaled rect.
            val scale = maxScale / rectF.width()
            matrix.reset()
            matrix.postScale(scale, scale, center.x, center.y)
            matrix.mapRect(rectF, rectF)
        }
        if (rectF.height() > maxScale) {
            val scale = maxScale / rectF.height()
            matrix.reset()
            matrix.postScale(scale, scale, center.x, center.y)
            matrix.mapRect(rectF, rectF)
        }
        //宽高不小于 minScale
        if (rectF.width() < minScale) {
            val scale = minScale / rectF.width()
            matrix.reset()
            matrix.postScale(scale, scale, center.x, center.y)
            matrix.mapRect(rectF, rectF)
        }
        if (rectF.height() < minScale) {
            val scale = minScale / rectF.height()
            matrix.reset()
            matrix.postScale(scale, scale, center.x, center.y)
            matrix.mapRect(rectF, rectF)
        }
        // Keeps at least 0.1 of overlap on each axis. Example: left -0.5, right 0.05 shifts right
        // by 0.05 so right becomes 0.1. A rect starting beyond 0.9 slides left until its left is
        // 0.9.
        if (fromEdges) {
            //保证至少 1/10 的内容留在画布内
            val edge = 0.1f
            if (rectF.right < edge) {
                rectF.offset(edge - rectF.right, 0f)
            } else if (rectF.left > 1 - edge) {
                rectF.offset(1 - edge - rectF.left, 0f)
            }
            if (rectF.bottom < edge) {
                rectF.offset(0f, edge - rectF.bottom)
            } else if (rectF.top > 1 - edge) {
                rectF.offset(0f, 1 - edge - rectF.top)
            }
        } else {
            // Only the center is kept inside 0..1, so up to half the rect may hang outside; size
            // is not changed here.
            if (rectF.centerX() < 0) {
                rectF.offset(-rectF.centerX(), 0f)
            } else if (rectF.centerX() > 1) {
                rectF.offset(1 - rectF.centerX(), 0f)
            }
            if (rectF.centerY() < 0) {
                rectF.offset(0f, -rectF.centerY())
            } else if (rectF.centerY() > 1) {
                rectF.offset(0f, 1 - rectF.centerY())
            }
        }
    }

    /**
     * 缩放和平移RectF，并适配边缘
     *
     * Scale and translate RectF, and fit edges
     *
     * @param scaleValue
     * @param showRectF
     * @param center 缩放的基点 Pivot of scale
     * @param scale
     * @param moveH 平移 Translation
     * @param moveV
     */
    fun scaleAndTranslateRect(scaleValue: Float, showRectF: RectF,
                              center: PointF,
                              scale: Float,
                              moveH: Float = 0f, moveV: Float = 0f, maxScale: Float = 4f, minScale: Float = 0.2f, fitBorder: Boolean = true): RectF {
        // Horizontal values use dimension, which is scaleValue times mDimension, while vertical
        // values use mDimension, so x is stretched by scaleValue relative to y. Scaling and moving
        // happen in that space and are divided back out below.
        val mDimension = 720
        val dimension = (scaleValue * mDimension)
        val matrix = Matrix()
        val showRect = RectF()
        // The resulting width is clamped to minScale..maxScale and then divided by the current
        // width to get the factor. Only width takes part. Example: width 0.5, scale 10, maxScale 4
        // gives min(4, max(0.2, 5)) = 4, and 4 / 0.5 = 8.
        val targetScale =
            min(maxScale, max(minScale, showRectF.width() * scale)) / (showRectF.width())
        val point = floatArrayOf(center.x * dimension, center.y * mDimension)
        showRect[showRectF.left * dimension, showRectF.top * mDimension, showRectF.right * dimension] =
            showRectF.bottom * mDimension
        //1.缩放
        matrix.reset()
        matrix.postScale(
            targetScale, targetScale,
            point[0], point[1]
        )
        // postTranslate follows postScale, so the moves are not multiplied by targetScale.
        matrix.postTranslate(moveH * dimension, moveV * mDimension)
        //2.应用变换
        matrix.mapRect(showRect, showRect)
        // Scaling leaves the pivot in place, but the translation moves it with the rect, so
        // clamping below uses the shifted pivot.
        matrix.mapPoints(point)
        showRect[showRect.left / dimension, showRect.top / mDimension, showRect.right / dimension] =
            showRect.bottom / mDimension
        // fitRectInBounds gets edge mode and its own default limits of 4 and 0.2, not this
        // method's maxScale and minScale.
        if (fitBorder)
            fitRectInBounds(
                showRect, true, PointF(
                    point[0] / dimension,
                    point[1] / mDimension
                )
            )
        // A new rect is returned; showRectF itself is left unchanged.
        return showRect
    }
}
