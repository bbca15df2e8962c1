/*
 * Holds one flow-path track as plain values and converts it into the two forms other code needs: a
 * DrawTrack for FlowPathView and a JSON object for saving. drawTrack builds a new DrawTrack
 * subtype from the stored points on every read, so it reflects pointFList at that moment and
 * shares no objects with earlier results. toTemplateJson and readTemplateJson use the same keys,
 * so a written track reads back with its type, points and sizes, and toDraftJson writes the very
 * same object.
 */
package com.dalrivio.veflow.bean.info

import android.graphics.PointF
import app.media.JsonConverter
import com.dalrivio.veflow.widget.flowpath.DrawFixedTrack
import com.dalrivio.veflow.widget.flowpath.DrawFreezeTrack
import com.dalrivio.veflow.widget.flowpath.DrawRailingTrack
import com.dalrivio.veflow.widget.flowpath.DrawSportsTrack
import com.dalrivio.veflow.widget.flowpath.DrawThawTrack
import com.dalrivio.veflow.widget.flowpath.DrawTrack
import com.dalrivio.veflow.widget.flowpath.FlowPathView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 流动路径中一条轨迹的数据：类型、点（0~1 的相对坐标）、笔刷宽度、范围与方向。
 * Drafts keep the list as Gson JSON; templates use toTemplateJson / readTemplateJson.
 */
class TrackInfo {
    /**
     * Copied to the DrawTrack's mId only when non-empty; otherwise the DrawTrack keeps its own
     * mId.
     */
    var id: String = ""
    var type: FlowPathView.FlowMode = FlowPathView.FlowMode.SPORTS
    var pointFList: MutableList<PointF> = mutableListOf()
    /**
     * drawTrack reads this only for FREEZE and THAW tracks.
     */
    var strokeWidth = 0.3f
    /**
     * drawTrack reads this only for SPORTS tracks, as mRadiusScope.
     */
    var radius = 0.32f
    /**
     * Kept, copied and saved, but drawTrack does not use it.
     */
    var angle = 0

    /** 模板中记录的流动速度 */
    var speed = 1f

    /**
     * Rebuilds the drawn form of this track for FlowPathView; null for a type that draws nothing.
     */
    val drawTrack: DrawTrack?
        get() {
            // FIXED, FREEZE and THAW read the first point, so an empty list builds no track at
            // all.
            if (pointFList.isEmpty()) return null
            return when (type) {
                FlowPathView.FlowMode.SPORTS -> DrawSportsTrack().also { track ->
                    pointFList.forEach { track.trackToPoint(it.x, it.y) }
                    track.mRadiusScope = radius
                }
                // Only the first point counts; any further points are ignored.
                FlowPathView.FlowMode.FIXED -> DrawFixedTrack().also {
                    it.mPoint.set(pointFList[0].x, pointFList[0].y)
                }
                // The first point goes to startPoint and the rest to trackToPoint, unlike SPORTS
                // and RAILING, which pass every point to trackToPoint.
                FlowPathView.FlowMode.FREEZE -> DrawFreezeTrack().also { track ->
                    track.startPoint(pointFList[0].x, pointFList[0].y)
                    for (i in 1 until pointFList.size) track.trackToPoint(pointFList[i].x, pointFList[i].y)
                    track.mStrokeWidth = strokeWidth
                }
                FlowPathView.FlowMode.THAW -> DrawThawTrack().also { track ->
                    track.startPoint(pointFList[0].x, pointFList[0].y)
                    for (i in 1 until pointFList.size) track.trackToPoint(pointFList[i].x, pointFList[i].y)
                    track.mStrokeWidth = strokeWidth
                }
                FlowPathView.FlowMode.RAILING -> DrawRailingTrack().also { track ->
                    pointFList.forEach { track.trackToPoint(it.x, it.y) }
                }
                else -> null
            }?.also { if (id.isNotEmpty()) it.mId = id }
        }

    /**
     * Each point is copied into a new PointF, so moving a point in the copy leaves this track
     * unchanged.
     */
    fun onCopy(): TrackInfo {
        val info = TrackInfo()
        info.id = id
        info.type = type
        pointFList.forEach { info.pointFList.add(PointF(it.x, it.y)) }
        info.strokeWidth = strokeWidth
        info.radius = radius
        info.angle = angle
        info.speed = speed
        return info
    }

    /** 轨迹没有文件，草稿目录中无需移动 */
    fun moveDraft(rootPath: String, subdirectory: String): Boolean = true

    @Throws(JSONException::class)
    fun toDraftJson(speed: Float): JSONObject? = toTemplateJson(speed)

    /**
     * Writes the speed argument, not the speed field; floats are widened to Double for JSONObject.
     */
    @Throws(JSONException::class)
    fun toTemplateJson(speed: Float): JSONObject? {
        val json = JSONObject()
        json.put(KEY_ID, id)
        json.put(KEY_TYPE, type.name)
        val points = JSONArray()
        pointFList.forEach { points.put(JsonConverter.pointToJson(it)) }
        json.put(KEY_POINTS, points)
        json.put(KEY_STROKE_WIDTH, strokeWidth.toDouble())
        json.put(KEY_RADIUS, radius.toDouble())
        json.put(KEY_ANGLE, angle)
        json.put(KEY_SPEED, speed.toDouble())
        return json
    }

    companion object {
        private const val KEY_ID = "id"
        private const val KEY_TYPE = "type"
        private const val KEY_POINTS = "points"
        private const val KEY_STROKE_WIDTH = "strokeWidth"
        private const val KEY_RADIUS = "radius"
        private const val KEY_ANGLE = "angle"
        private const val KEY_SPEED = "speed"

        /**
         * Null when the type is unknown or the track has no points.
         */
        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): TrackInfo? {
            // A missing type, or one that matches no FlowMode constant name exactly (case
            // included), gives null.
            val type = FlowPathView.FlowMode.values().firstOrNull { it.name == json.optString(KEY_TYPE) }
                ?: return null
            val points = json.optJSONArray(KEY_POINTS) ?: return null
            val info = TrackInfo()
            info.id = json.optString(KEY_ID)
            info.type = type
            for (i in 0 until points.length()) {
                info.pointFList.add(JsonConverter.jsonToPoint(points.optJSONObject(i)))
            }
            // An empty points array gives null, in line with drawTrack, which builds nothing from
            // no points.
            if (info.pointFList.isEmpty()) return null
            // Missing numbers fall back to the values the fields start with, so a sparse entry
            // reads like a new TrackInfo.
            info.strokeWidth = json.optDouble(KEY_STROKE_WIDTH, 0.3).toFloat()
            info.radius = json.optDouble(KEY_RADIUS, 0.32).toFloat()
            info.angle = json.optInt(KEY_ANGLE)
            info.speed = json.optDouble(KEY_SPEED, 1.0).toFloat()
            return info
        }
    }
}
