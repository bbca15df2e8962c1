/*
 * Describes one dewatermark region: its effect type, the DewatermarkObject that renders it, and a
 * normalised show rect that defaults to the centre square 0.4 to 0.6. init attaches the object to
 * the video and view and applies the current type. setShowRectF and onReset push rect changes to
 * the object. The JSON holds a type id, the intensity and the four rect corners, and
 * readTemplateJson rebuilds the rect from corners 0 and 2. moveFile copies nothing and reports
 * success, and the draft JSON is the template JSON.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.RectF
import app.media.JsonConverter
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.DewatermarkObject
import com.dalrivio.veflow.helper.DraftHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MosaicInfo : BaseInfo() {

    var type: DewatermarkObject.Type = DewatermarkObject.Type.blur
    val markObject = DewatermarkObject()
    /**
     * Changed in place and never replaced, so a RectF returned by getShowRectF reflects later
     * changes.
     */
    private val showRectF = RectF(0.4f, 0.4f, 0.6f, 0.6f)

    fun getShowRectF(): RectF {
        return showRectF
    }

    fun setShowRectF(rectF: RectF) {
        showRectF.set(rectF)
        markObject.showRectF = showRectF
    }

    fun init(
        virtualVideo: VirtualVideo?, virtualVideoView: VirtualVideoView?
    ) {
        markObject.setVirtualVideo(virtualVideo, virtualVideoView)
        setStyle(type)
    }

    fun setTimeline(start: Float, end: Float) {
        markObject.setTimelineRange(start, end)
    }

    /**
     * The type is stored even when setMORectF throws, because the exception is only printed.
     */
    fun setStyle(type: DewatermarkObject.Type) {
        this.type = type
        try {
            markObject.setMORectF(type, showRectF)
        } catch (e: InvalidArgumentException) {
            e.printStackTrace()
        }
    }

    fun onReset() {
        showRectF.set(0.4f, 0.4f, 0.6f, 0.6f)
        markObject.showRectF = showRectF
    }

    /**
     * 移动资源到资源草稿
     */
    fun moveResource(path: String) {
        markObject.moveToDraft(path)
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        return true
    }

    override fun toDraftJson(): JSONObject? {
        return toTemplateJson()
    }

    /**
     * Corners are written clockwise from top-left, which is the order readTemplateJson depends on
     * when it picks indexes 0 and 2.
     */
    override fun toTemplateJson(): JSONObject? {
        val json = JSONObject()
        try {
            json.put(KEY_TYPE, DraftHelper.getDewatermarkId(type))
            json.put(KEY_INTENSITY, markObject.value)
            val points = JSONArray()
            points.put(JsonConverter.pointToJson(showRectF.left, showRectF.top))
            points.put(JsonConverter.pointToJson(showRectF.right, showRectF.top))
            points.put(JsonConverter.pointToJson(showRectF.right, showRectF.bottom))
            points.put(JsonConverter.pointToJson(showRectF.left, showRectF.bottom))
            json.put(KEY_SHOW_RECT, points)
            return json
        } catch (ignored: JSONException) {
        }

        return null
    }

    /**
     * Type, rect and intensity are set before init, so the setStyle call inside init applies the
     * copied type and rect; the timeline is copied only after the object is attached.
     */
    fun onCopy(
        virtualVideo: VirtualVideo? = null, virtualVideoView: VirtualVideoView? = null
    ): MosaicInfo {
        val info = MosaicInfo()
        info.markName = markName
        info.markCover = markCover
        info.markCoverId = markCoverId

        info.markName = markName
        info.markCoverId = markCoverId
        info.type = type
        info.setShowRectF(showRectF)
        info.markObject.value = markObject.value
        info.init(virtualVideo, virtualVideoView)
        info.setTimeline(markObject.timelineStart, markObject.timelineEnd)
        return info
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_SHOW_RECT = "pointsArray"
        private const val KEY_INTENSITY = "intensity"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): MosaicInfo {
            val info = MosaicInfo()
            // A missing intensity gives NaN, since optDouble falls back to NaN. The rect is edited
            // directly afterwards, so markObject gets it only on a later setShowRectF or setStyle.
            info.setStyle(DraftHelper.toDewatermarkType(json.optInt(KEY_TYPE)))
            info.markObject.value = json.optDouble(KEY_INTENSITY).toFloat()
            json.optJSONArray(KEY_SHOW_RECT)?.apply {
                // Needs at least four points: index 0 gives top-left and index 2 gives
                // bottom-right; with fewer points the default rect stays.
                if (this.length() > 3) {
                    val p1 = JsonConverter.jsonToPoint(this.optJSONObject(0))
                    val p2 = JsonConverter.jsonToPoint(this.optJSONObject(2))
                    info.getShowRectF().left = p1.x
                    info.getShowRectF().top = p1.y
                    info.getShowRectF().right = p2.x
                    info.getShowRectF().bottom = p2.y
                }
            }

            return info
        }
    }
}
