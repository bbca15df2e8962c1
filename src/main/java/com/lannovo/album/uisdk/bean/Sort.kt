package com.lannovo.album.uisdk.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A material category of the album server: id is sent as the category of appData, utid is its
 * title.
 */
data class Sort(val id: String, val utid: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(utid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sort> = object : Parcelable.Creator<Sort> {
            override fun createFromParcel(parcel: Parcel): Sort =
                Sort(parcel.readString() ?: "", parcel.readString() ?: "")

            override fun newArray(size: Int): Array<Sort?> = arrayOfNulls(size)
        }
    }
}
