/*
 * Converts Android graphics values to and from org.json objects. Colors are four channel fractions
 * in 0..1 and points are x/y. Rects are stored as a top-left x/y plus width/height, and sizes as
 * width/height. Each parse method returns an empty or zero value for a null object.
 */
package app.media

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF
import org.json.JSONObject
import kotlin.math.roundToInt

object JsonConverter {

    fun colorToJson(color: Int): JSONObject {
        // Example: channel 128 is written as 128/255, about 0.502.
        val red = Color.red(color) * 1.0f
        val green = Color.green(color) * 1.0f
        val blue = Color.blue(color) * 1.0f
        val alpha = Color.alpha(color) * 1.0f

        val json = JSONObject()
        json.put("red", red / 255f)
        json.put("green", green / 255f)
        json.put("blue", blue / 255f)
        json.put("alpha", alpha / 255f)
        return json
    }

    fun jsonToColor(json: JSONObject?): Int {
        if (json == null) return 0
        val red = json.optDouble("red").toFloat()
        val green = json.optDouble("green").toFloat()
        val blue = json.optDouble("blue").toFloat()
        val alpha = json.optDouble("alpha").toFloat()
        // Scales back to 0..255 with rounding, so 0.502 becomes 128 and colorToJson output comes
        // back as the same color.
        return Color.argb(
            (alpha * 255f).roundToInt(),
            (red * 255f).roundToInt(),
            (green * 255f).roundToInt(),
            (blue * 255f).roundToInt()
        )
    }

    fun jsonToPoint(json: JSONObject?): PointF {
        if (json == null) return PointF()
        val x = json.optDouble("x").toFloat()
        val y = json.optDouble("y").toFloat()
        return PointF(x, y)
    }

    fun jsonToRect(json: JSONObject?): RectF {
        if (json == null) return RectF()
        val width = json.optDouble("width").toFloat()
        val height = json.optDouble("height").toFloat()
        val x = json.optDouble("x").toFloat()
        val y = json.optDouble("y").toFloat()
        // Turns origin plus size into edges, so x=10 and width=5 give left 10 and right 15.
        return RectF(x, y, x + width, y + height)
    }

    fun jsonToSize(json: JSONObject?): SizeF {
        if (json == null) return SizeF(0f, 0f)
        val width = json.optDouble("width").toFloat()
        val height = json.optDouble("height").toFloat()
        return SizeF(width, height)
    }

    /**
     * Writes the same keys as the PointF overload, for callers that hold raw coordinates.
     */
    fun pointToJson(x: Float, y: Float): JSONObject {
        val json = JSONObject()
        json.put("x", x)
        json.put("y", y)
        return json
    }

    fun pointToJson(point: PointF): JSONObject {
        val json = JSONObject()
        json.put("x", point.x)
        json.put("y", point.y)
        return json
    }

    fun rectToJson(rect: RectF): JSONObject {
        val json = JSONObject()
        // Inverse of jsonToRect: width and height come from the edges, and the position from left
        // and top.
        json.put("width", rect.width())
        json.put("height", rect.height())
        json.put("x", rect.left)
        json.put("y", rect.top)
        return json
    }

    /**
     * Writes exactly the keys that jsonToSize reads.
     */
    fun sizeToJson(width: Float, height: Float): JSONObject {
        val json = JSONObject()
        json.put("width", width)
        json.put("height", height)
        return json
    }
}
