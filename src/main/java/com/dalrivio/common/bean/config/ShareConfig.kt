package com.dalrivio.common.bean.config

import android.os.Parcel
import android.os.Parcelable

/**
 * What the share screen shows: the file at [path]; its details when [showInfo]; [mimeType]
 * "*&#47;*" is resolved from the file.
 */
data class ShareConfig(
    val path: String,
    val showInfo: Boolean = true,
    var mimeType: String = "*/*"
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeInt(if (showInfo) 1 else 0)
        parcel.writeString(mimeType)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareConfig> {
            override fun createFromParcel(parcel: Parcel): ShareConfig =
                ShareConfig(parcel.readString()!!, parcel.readInt() == 1, parcel.readString()!!)

            override fun newArray(size: Int): Array<ShareConfig?> = arrayOfNulls(size)
        }
    }
}
