/*
 * Holds one material category and moves it between JSON and Parcel forms. toJson and readJson
 * share one set of key constants, so an object written by toJson reads back with the same four
 * strings. writeToParcel and CREATOR likewise depend on one fixed field order.
 */
package com.dalrivio.veflow.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

/**
 * 素材分类bean
 */
data class Sort(
    val id: String = "0", //分类id
    var name: String = "", //名称
    @SerializedName("name_en")
    var nameEn: String = "", //英文名称
    val type: String = "", //素材类型 (ApiType), for the category list of this sort
) : Parcelable {

    /**
     * Writes the same keys that readJson reads.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put(KEY_ID, id)
        jsonObject.put(KEY_NAME, name)
        jsonObject.put(KEY_NAME_EN, nameEn)
        jsonObject.put(KEY_TYPE, type)
        return jsonObject
    }

    /**
     * The order of these writes must match the four reads in createFromParcel; swapping two writes
     * would swap those fields in the copy.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(nameEn)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * These key names match the Gson names, including name_en for nameEn.
         */
        private const val KEY_ID = "id"
        private const val KEY_NAME = "name"
        private const val KEY_NAME_EN = "name_en"
        private const val KEY_TYPE = "type"

        @JvmField
        val CREATOR: Parcelable.Creator<Sort> = object : Parcelable.Creator<Sort> {
            override fun createFromParcel(parcel: Parcel): Sort {
                // Reads the strings in the order writeToParcel wrote them; !! throws if a read
                // returns null.
                return Sort(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Sort?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun readJson(jsonObject: JSONObject?): Sort? {
            // A null object gives null. A missing key gives optString's empty string, not the
            // constructor default, so a missing id reads as "" rather than "0".
            if (jsonObject == null) {
                return null
            }
            return Sort(
                jsonObject.optString(KEY_ID),
                jsonObject.optString(KEY_NAME),
                jsonObject.optString(KEY_NAME_EN),
                jsonObject.optString(KEY_TYPE)
            )
        }
    }
}
