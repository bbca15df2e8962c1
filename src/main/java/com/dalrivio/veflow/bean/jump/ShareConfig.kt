/*
 * Parcels one required path string, and createFromParcel reads it back with !!, so a parcel
 * holding null for it throws rather than producing a ShareConfig.
 */
package com.dalrivio.veflow.bean.jump

import android.os.Parcel
import android.os.Parcelable

data class ShareConfig(
    val path: String,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ShareConfig> {
        override fun createFromParcel(`in`: Parcel): ShareConfig {
            return ShareConfig(`in`.readString()!!)
        }

        override fun newArray(size: Int): Array<ShareConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareConfig> = Creator()
    }
}
