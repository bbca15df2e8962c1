/*
 * Describes a mask shape taken from a network resource, with its geometry, edge and feather
 * settings, for rendering and for saving into drafts and templates. The shape type is fixed from
 * the resource name at construction. registered must run before getMaskObject returns anything,
 * because the object needs a positive registry id. moveDraft or moveFile sets movePath, without
 * which toTemplateJson yields an empty object. toDraftJson adds the base fields and the network
 * data, and readTemplateJson restores the geometry from either form.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.PointF
import com.alvaza.BaseVirtual
import com.alvaza.models.MaskObject
import com.dalrivio.veflow.apply.EffectRegistry
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.type.MaskType
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.DraftHelper
import app.media.JsonConverter
import app.media.fileExists
import java.io.File
import org.json.JSONObject

class MaskInfo(val networkData: NetworkData) : BaseInfo() {

    var localPath: String? =
        CachePathManager.getMaskPath(networkData.file)
    /**
     * center and size are fixed instances that are updated in place with set, so readTemplateJson
     * fills them instead of replacing them.
     */
    val center = PointF(0f, 0f)
    val size = BaseVirtual.SizeF(0.5f, 0.5f)
    /**
     * Corner points in the order top-left, top-right, bottom-right, bottom-left; they are written
     * out only when the list holds at least four.
     */
    val pointF = mutableListOf<PointF>()
    val type: MaskType
    var angle: Float = 0f
    var cornerRadius: Float = 0f

    var edgeColor: Int = 0
    var edgeSize: Float = 0f
    var feather: Float = 0f
    var invert: Boolean = false

    /**
     * Zero until registered stores the id from EffectRegistry; getMaskObject needs it to be above
     * zero.
     */
    private var registerId: Int = 0



    @Transient
    private var movePath: String? = null

    init {
        markCover = networkData.cover
        markName = networkData.name
        // Any name outside this fixed set gives NONE, and getMaskObject always returns null for
        // NONE.
        type = when (networkData.name) {
            "圆形" -> MaskType.ROUND
            "爱心" -> MaskType.LOVE
            "五角星" -> MaskType.STAR
            "矩形" -> MaskType.RECTANGLE
            "线性" -> MaskType.LINE
            "镜面" -> MaskType.MIRROR
            "四边形" -> MaskType.QUADRILATERAL
            else -> MaskType.NONE
        }
    }

    fun getMaskObject(): MaskObject? {
        if (registerId > 0 && type != MaskType.NONE) {
            return MaskObject().apply {
                maskId = registerId
                edgeColor = this@MaskInfo.edgeColor
                feather = this@MaskInfo.feather
                edgeSize = this@MaskInfo.edgeSize
                isInvert = this@MaskInfo.invert
                pointFList = this@MaskInfo.pointF
                angle = this@MaskInfo.angle
                center = this@MaskInfo.center
                size = this@MaskInfo.size
                cornerRadius = this@MaskInfo.cornerRadius
            }
        }
        return null
    }


    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        movePath = localPath
        return true
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        localPath?.takeIf { it.fileExists() }?.let {
            // The folder is named after the hash of the resource name, so masks with the same name
            // copy into the same folder, unlike filters, which get a random name.
            val realPath = "$subdirectory/${networkData.name.hashCode()}"
            // When findConfigDir returns a directory, that directory is copied instead of
            // localPath.
            val configPath = DraftHelper.findConfigDir(it)
            val copy = DraftHelper.copyFileOrFolder(
                configPath?.let { cp -> File(cp) } ?: File(it),
                File(rootPath, realPath)
            )
            return copy?.apply {
                if (this) movePath = realPath
            } ?: false
        }
        return false
    }

    /**
     * This always returns an object; without movePath it holds only the base fields and
     * networkData.
     */
    override fun toDraftJson(): JSONObject {
        return toTemplateJson().apply {
            toJson(this)
            put(NETWORK_DATA, networkData.toJson())
        }
    }

    override fun toTemplateJson(): JSONObject {
        return JSONObject().apply {
            movePath?.let {
                put(FOLDER_PATH, it)
                put(RESOURCE_ID, networkData.id)
                put(NAME, networkData.name)

                put(SIZE, JsonConverter.sizeToJson(size.width, size.height))
                // distance is the shorter side of size, so 0.5 by 0.3 gives 0.3.
                put(DISTANCE, size.width.coerceAtMost(size.height))

                put(FEATHER, feather)
                put(CORNER_RADIUS, cornerRadius)
                put(DEGREES, angle)
                put(INVERT, invert)
                put(CENTER, JsonConverter.pointToJson(center))

                put(EDGE_SIZE, edgeSize)
                put(EDGE_COLOR, JsonConverter.colorToJson(edgeColor))
                // A list of three points writes no corners at all, and with more than four only
                // the first four are saved.
                if (pointF.size > 3) {
                    put(TOP_LEFT, JsonConverter.pointToJson(pointF[0]))
                    put(TOP_RIGHT, JsonConverter.pointToJson(pointF[1]))
                    put(BOTTOM_RIGHT, JsonConverter.pointToJson(pointF[2]))
                    put(BOTTOM_LEFT, JsonConverter.pointToJson(pointF[3]))
                }
            }
        }
    }

    /**
     * Registers the mask found at localPath, so after readTemplateJson sets localPath this must be
     * called before getMaskObject yields an object.
     */
    fun registered() {
       registerId = EffectRegistry.registerMask(localPath)
    }

    companion object {
        private const val NETWORK_DATA = "networkData"
        private const val RESOURCE_ID = "networkResourceId"
        private const val FOLDER_PATH = "folderPath"
        private const val NAME = "name"

        private const val SIZE = "sizeF"
        private const val DISTANCE = "distance"

        private const val FEATHER = "featherStep"
        private const val CORNER_RADIUS = "cornerRadius"
        private const val DEGREES = "degrees"
        private const val INVERT = "invert"
        private const val CENTER = "centerF"

        private const val EDGE_SIZE = "edgeSize"
        private const val EDGE_COLOR = "edgeColor"

        private const val TOP_LEFT = "topLeft"
        private const val TOP_RIGHT = "topRight"
        private const val BOTTOM_RIGHT = "bottomRight"
        private const val BOTTOM_LEFT = "bottomLeft"

        /**
         * JSON without networkData is treated as a template: the network data is rebuilt from the
         * stored id and folderPath is resolved against root, while otherwise the stored path is
         * used directly. Returns null if that folder does not exist, and pointF stays empty when
         * no corners were stored.
         */
        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): MaskInfo? {
            var networkData = NetworkData.readJson(json.optJSONObject(NETWORK_DATA))

            val folderPath = if (networkData == null) {
                val id = json.optString(RESOURCE_ID)
                networkData = NetworkData("", id)
                CachePathManager.joinPath(root, json.optString(FOLDER_PATH))
            } else {
                json.optString(FOLDER_PATH)
            }
            if (folderPath == null || !folderPath.fileExists()) {
                return null
            }
            val info = MaskInfo(networkData)
            info.localPath = folderPath

            val s = JsonConverter.jsonToSize(json.optJSONObject(SIZE))
            info.size.set(s.width, s.height)

            info.feather = json.optDouble(FEATHER).toFloat()
            info.cornerRadius = json.optDouble(CORNER_RADIUS).toFloat()
            info.angle = json.optDouble(DEGREES).toFloat()
            info.invert = json.optBoolean(INVERT)
            val point = JsonConverter.jsonToPoint(json.optJSONObject(CENTER))
            info.center.set(point.x, point.y)

            info.edgeSize = json.optDouble(EDGE_SIZE).toFloat()
            info.edgeColor = JsonConverter.jsonToColor(json.optJSONObject(EDGE_COLOR))
            if (json.has(TOP_LEFT)) {
                // the list of a new MaskInfo is empty, so the corners are appended in order
                info.pointF.add(JsonConverter.jsonToPoint(json.optJSONObject(TOP_LEFT)))
                info.pointF.add(JsonConverter.jsonToPoint(json.optJSONObject(TOP_RIGHT)))
                info.pointF.add(JsonConverter.jsonToPoint(json.optJSONObject(BOTTOM_RIGHT)))
                info.pointF.add(JsonConverter.jsonToPoint(json.optJSONObject(BOTTOM_LEFT)))
            }
            return info
        }
    }
}
