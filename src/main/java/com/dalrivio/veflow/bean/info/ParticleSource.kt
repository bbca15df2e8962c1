/*
 * Describes where particles are emitted: a mode int plus a list of points. Points go to and from
 * JSON through JsonConverter under the type and points keys. Parcelling writes the mode, then the
 * count, then each point, and the Creator reads them back in that same order. deepCopy instead
 * goes through Gson to produce new point objects.
 */
package com.dalrivio.veflow.bean.info

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.media.JsonConverter
import com.google.gson.reflect.TypeToken
import com.dalrivio.veflow.helper.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Kept from shrinking, which keeps the field names that the Gson round trip in deepCopy reads by
 * reflection.
 */
@Keep
class ParticleSource(val mode: Int, val list: List<PointF>) : Parcelable {
    /**
     * Copies through a JSON round trip, so the points are new objects. Returns null when
     * Gson.instance yields null.
     */
    fun deepCopy(): ParticleSource? {
        return Gson.instance?.fromJson(Gson.instance?.toJson(this), object : TypeToken<ParticleSource>() {}.type)
    }

    /**
     * Each pass of the outer loop rewrites the same two keys with the same values. An empty list
     * therefore skips the loop, and the result has neither a type key nor a points key.
     */
    fun toTemplateJson(): JSONObject {
        val json: JSONObject = JSONObject()
        for (i in list.indices) {
            json.put(KEY_SOURCE_MODE, mode)
            val array: JSONArray = JSONArray()
            for (point in list) {
                array.put(JsonConverter.pointToJson(point))
            }
            json.put(KEY_SOURCE_POINT, array)
        }
        return json
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order of mode, count and then points must match createFromParcel exactly.
        parcel.writeInt(mode)
        parcel.writeInt(list.size)
        for (point in list) {
            parcel.writeParcelable(point, flags)
        }
    }

    class Creator : Parcelable.Creator<ParticleSource> {
        override fun createFromParcel(source: Parcel): ParticleSource {
            val mode: Int = source.readInt()
            val count: Int = source.readInt()
            val list: ArrayList<PointF> = ArrayList(count)
            var point: PointF
            var remaining: Int = count
            // Counts down from the stored size; a count of 0 gives an empty list.
            while (remaining != 0) {
                // Points are read with this class's class loader and cast straight to PointF.
                point = source.readParcelable(ParticleSource::class.java.getClassLoader()) as PointF
                list.add(point)
                remaining--
            }
            return ParticleSource(mode, list)
        }

        override fun newArray(size: Int): Array<ParticleSource?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        private val KEY_SOURCE_MODE: String = "type"
        private val KEY_SOURCE_POINT: String = "points"

        @JvmField
        val CREATOR: Parcelable.Creator<ParticleSource> = Creator()

        @JvmStatic
        fun readTemplateJson(json: JSONObject): ParticleSource {
            val list: MutableList<PointF> = ArrayList()
            val mode: Int = json.optInt(KEY_SOURCE_MODE)
            val jsonArray: JSONArray? = json.optJSONArray(KEY_SOURCE_POINT)
            if (jsonArray != null) {
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.optJSONObject(i)
                    if (jsonObject != null) {
                        list.add(JsonConverter.jsonToPoint(jsonObject))
                    }
                }
            }
            return ParticleSource(mode, list)
        }
    }
}
