/*
 * Carries one draft record of ten strings and passes it between Android components as a
 * Parcelable. writeToParcel writes the fields in declaration order and CREATOR reads them back in
 * that order, so both lists must change together.
 */
package com.dalrivio.veflow.bean

import android.os.Parcel
import android.os.Parcelable

data class CloudDraft(
    val appkey: String,
    val uuid: String,
    val id: String,
    val ubid: String,
    val title: String,
    val cover: String,
    val file: String,
    val duration: String,
    val createtime: String,
    var updatetime: String
) : Parcelable {

    /**
     * Because every field is a String, a reordering here that is not mirrored in createFromParcel
     * would not fail but would silently swap values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appkey)
        parcel.writeString(uuid)
        parcel.writeString(id)
        parcel.writeString(ubid)
        parcel.writeString(title)
        parcel.writeString(cover)
        parcel.writeString(file)
        parcel.writeString(duration)
        parcel.writeString(createtime)
        parcel.writeString(updatetime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CloudDraft> = object : Parcelable.Creator<CloudDraft> {
            override fun createFromParcel(parcel: Parcel): CloudDraft {
                // Each read is asserted non-null, so a null string in the parcel throws
                // NullPointerException.
                return CloudDraft(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<CloudDraft?> {
                return arrayOfNulls(size)
            }
        }
    }
}
