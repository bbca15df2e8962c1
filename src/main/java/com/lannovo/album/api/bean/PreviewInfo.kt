/*
 * Carries one media item into preview and back, with its selection before and after.
 */
package com.lannovo.album.api.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * oldSelected is fixed at creation; selected is var so the preview screen can change it.
 */
data class PreviewInfo(val mediaInfo: MediaInfo, val oldSelected: Boolean, var selected: Boolean):Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // MediaInfo is written inline with no class name or marker, so the creator must read it
        // first with MediaInfo.CREATOR.
        mediaInfo.writeToParcel(parcel, 0)
        parcel.writeInt(if (oldSelected) 1 else 0)
        parcel.writeInt(if (selected) 1 else 0)
    }

    class PreviewInfoCreator : Parcelable.Creator<PreviewInfo> {
        /**
         * Reads back in write order: the media fields first, then oldSelected, then selected. Any
         * non-zero int counts as true.
         */
        override fun createFromParcel(parcel: Parcel): PreviewInfo {
            return PreviewInfo(
                MediaInfo.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PreviewInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreviewInfo> = PreviewInfoCreator()
    }
}
