/*
 * Carries a crop mode plus an optional media path, media object and background string through an
 * Android Parcel. writeToParcel writes the four fields in a fixed order, and
 * Creator.createFromParcel reads them back in that same order. Adding, removing or reordering a
 * field therefore needs both methods changed together.
 */
package com.dalrivio.veflow.bean.jump

import android.os.Parcel
import android.os.Parcelable
import com.alvaza.models.MediaObject
import com.dalrivio.veflow.bean.type.CropType

data class CropConfig(
    val function: CropType,
    val mediaPath: String? = null,
    val mediaObject: MediaObject? = null,
    val background: String? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(function.name)
        parcel.writeString(mediaPath)
        parcel.writeParcelable(mediaObject, flags)
        parcel.writeString(background)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CropConfig> {
        override fun createFromParcel(`in`: Parcel): CropConfig {
            // The mode travels as its enum name, so reading a null or unknown name throws instead
            // of building a config.
            return CropConfig(
                CropType.valueOf(`in`.readString()!!),
                `in`.readString(),
                `in`.readParcelable(CropConfig::class.java.classLoader),
                `in`.readString()
            )
        }

        override fun newArray(size: Int): Array<CropConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropConfig> = Creator()
    }
}
