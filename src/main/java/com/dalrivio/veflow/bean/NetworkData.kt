/*
 * Describes one media item from the network and converts it between a JSONObject, through toJson
 * and readJson, and an Android Parcel, through writeToParcel and CREATOR; ResponseData also holds
 * a list of these, filled by Gson. The JSON side uses the private KEY_ constants on both write and
 * read, so the two directions stay in step by construction. The parcel side has no such shared
 * table, so the order of writes and reads must be kept matching by hand.
 */
package com.dalrivio.veflow.bean

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONException
import org.json.JSONObject

/**
 * 网络数据bean
 */
data class NetworkData(
    val id: String, //数据id
    val ufid: String, //数据utid
    var name: String, //名称
    val duration: Int, //时长
    val file: String, //数据url
    val cover: String, //封面
    val cover2: String, //封面备用
    val suffix: String, //文件后缀
    val updatetime: String, //上次更新时间
    val width: Int, //宽度
    val height: Int, //高度
    val video: String, //预览（如视频、Gif）
    val sort: String, //排序序号
    val version : String, //版本号
) : Parcelable {
    /**
     * Builds a placeholder item where id also fills ufid, numbers become 0 and all other strings
     * are empty; NetworkData("Intro") yields id and ufid "0", file "" and cover "".
     */
    constructor(
        name: String,
        id: String = "0",
        file: String = "",
        cover: String = "",
    ):this(id, id, name, 0, file, cover, "", "",
        "", 0,0, "", "", "")

    /**
     * Writes all fourteen fields as a flat object, with the Ints as JSON numbers, in the shape
     * readJson accepts.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put(KEY_ID, id)
        jsonObject.put(KEY_UFID, ufid)
        jsonObject.put(KEY_NAME, name)
        jsonObject.put(KEY_DURATION, duration)
        jsonObject.put(KEY_FILE, file)
        jsonObject.put(KEY_COVER, cover)
        jsonObject.put(KEY_COVER2, cover2)
        jsonObject.put(KEY_SUFFIX, suffix)
        jsonObject.put(KEY_UPDATETIME, updatetime)
        jsonObject.put(KEY_WIDTH, width)
        jsonObject.put(KEY_HEIGHT, height)
        jsonObject.put(KEY_VIDEO, video)
        jsonObject.put(KEY_SORT, sort)
        jsonObject.put(KEY_VERSION, version)
        return jsonObject
    }

    /**
     * Strings and Ints are interleaved, so createFromParcel must call readInt at the same
     * positions (fourth, tenth and eleventh) or every later field shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(ufid)
        parcel.writeString(name)
        parcel.writeInt(duration)
        parcel.writeString(file)
        parcel.writeString(cover)
        parcel.writeString(cover2)
        parcel.writeString(suffix)
        parcel.writeString(updatetime)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(video)
        parcel.writeString(sort)
        parcel.writeString(version)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private const val KEY_ID = "id"
        /**
         * The ufid property is stored under the key "utid", so JSON that uses "ufid" is not read
         * into it.
         */
        private const val KEY_UFID = "utid"
        private const val KEY_NAME = "name"
        private const val KEY_DURATION = "duration"
        private const val KEY_FILE = "file"
        private const val KEY_COVER = "cover"
        private const val KEY_COVER2 = "cover2"
        private const val KEY_SUFFIX = "suffix"
        private const val KEY_UPDATETIME = "updatetime"
        private const val KEY_WIDTH = "width"
        private const val KEY_HEIGHT = "height"
        private const val KEY_VIDEO = "video"
        private const val KEY_SORT = "sort"
        private const val KEY_VERSION = "version"

        @JvmField
        val CREATOR: Parcelable.Creator<NetworkData> = object : Parcelable.Creator<NetworkData> {
            override fun createFromParcel(parcel: Parcel): NetworkData {
                // Each string read is asserted non-null, so a parcel carrying a null string throws
                // NullPointerException here.
                return NetworkData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<NetworkData?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null only for null input; absent keys fall back to "" through optString and 0
         * through optInt, so {"id":"7"} yields an item with id "7", name "" and duration 0 rather
         * than an exception.
         */
        @JvmStatic
        fun readJson(jsonObject: JSONObject?): NetworkData? {
            if (jsonObject == null) {
                return null
            }
            return NetworkData(
                jsonObject.optString(KEY_ID),
                jsonObject.optString(KEY_UFID),
                jsonObject.optString(KEY_NAME),
                jsonObject.optInt(KEY_DURATION),
                jsonObject.optString(KEY_FILE),
                jsonObject.optString(KEY_COVER),
                jsonObject.optString(KEY_COVER2),
                jsonObject.optString(KEY_SUFFIX),
                jsonObject.optString(KEY_UPDATETIME),
                jsonObject.optInt(KEY_WIDTH),
                jsonObject.optInt(KEY_HEIGHT),
                jsonObject.optString(KEY_VIDEO),
                jsonObject.optString(KEY_SORT),
                jsonObject.optString(KEY_VERSION)
            )
        }
    }
}
