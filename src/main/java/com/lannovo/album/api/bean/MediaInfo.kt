/*
 * A single media entry (path, duration and type) that can be sent through a Parcel. The type is
 * written by enum name and restored with valueOf.
 */
package com.lannovo.album.api.bean

import android.os.Parcel
import android.os.Parcelable
import com.lannovo.album.storage.RandomTokenGenerator

/**
 * As a data class, two entries are equal when path, duration and type all match.
 */
data class MediaInfo(val path: String, val duration: Long, val type: MediaType2) : Parcelable {

    init {
        RandomTokenGenerator.nextRandomToken()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The type goes out by name, so renaming a MediaType2 constant breaks reading older parcels.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeLong(duration)
        parcel.writeString(type.name)
    }

    class MediaInfoCreator : Parcelable.Creator<MediaInfo> {
        /**
         * Fields are read in write order. A null path or type string throws, and an unknown type
         * name makes valueOf throw IllegalArgumentException.
         */
        override fun createFromParcel(parcel: Parcel): MediaInfo {
            return MediaInfo(
                parcel.readString()!!,
                parcel.readLong(),
                MediaType2.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<MediaInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaInfo> = MediaInfoCreator()
    }
}
