/*
 * Carries per-category display options and makes them Parcelable. writeToParcel stores every field
 * as an Int in declaration order, and CREATOR reads them back positionally in that same order, so
 * both must change together.
 */
package com.dalrivio.veflow.bean.config

import android.os.Parcel
import android.os.Parcelable

/**
 * @desc:分类配置
 */
data class CategoryConfig(
    val isNone: Boolean = false, //是否允许无  （指应用无效果）
    val isGif: Boolean = false, //是否包含GIF
    val hideName: Boolean = false, //隐藏名称
    val hideAdjust: Boolean = true, //隐藏调节
    val spanCount: Int = 0, //网格数量
    val isTransparent: Boolean = false, //是否透明
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans become 1 or 0. On reading, any nonzero Int counts as true.
        parcel.writeInt(if (isNone) 1 else 0)
        parcel.writeInt(if (isGif) 1 else 0)
        parcel.writeInt(if (hideName) 1 else 0)
        parcel.writeInt(if (hideAdjust) 1 else 0)
        // spanCount is written as is, so any Int value, including zero or negative, survives the
        // round trip.
        parcel.writeInt(spanCount)
        parcel.writeInt(if (isTransparent) 1 else 0)
    }

    /**
     * Zero means no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryConfig> {
        override fun createFromParcel(parcel: Parcel): CategoryConfig {
            // Positional arguments, whose order must match writeToParcel.
            return CategoryConfig(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        /**
         * Returns a null-filled array of the requested size.
         */
        override fun newArray(size: Int): Array<CategoryConfig?> {
            return arrayOfNulls(size)
        }
    }
}
