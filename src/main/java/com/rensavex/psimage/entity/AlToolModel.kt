/*
 * Describes the entries of the AI tool grid for a multi-type list adapter. itemType comes from the
 * private type, so the no-argument banner entry reports 0 and every entry made by the tool
 * constructor reports 1. Instances cross process or screen boundaries as a Parcel, written and
 * read in the same field order. loadData returns a fixed list with the banner first, followed by
 * six tools numbered by alType 1 to 6.
 */
package com.rensavex.psimage.entity

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.rensavex.psimage.R

class AlToolModel() : MultiItemEntity,Parcelable {
     /**
      * Read-only view of the private type, which only the constructors and the Parcel constructor
      * set.
      */
     override val itemType: Int
         get() = type

     var alType = 0
     /**
      * The banner keeps 2 while each tool entry is set to 1.
      */
     var spanSize: Int = 2
     var title = ""
     var privilegeIndex = 0

     var btnRes: Int = 0
     private var type: Int = 0

    /**
     * Always sets type 1 and span 1; privilegeIndex falls back to 0 when omitted.
     */
    constructor(
        btnRes: Int,
        privilegeIndex: Int = 0,
        title: String,
        alType: Int
    ) : this() {
        this.privilegeIndex = privilegeIndex
        this.btnRes = btnRes
        this.spanSize = 1
        this.type = 1
        this.title = title
        this.alType = alType
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel): this(){
        type = parcel.readInt()
        spanSize = parcel.readInt()
        btnRes = parcel.readInt()
        // A null string read back becomes the text "null" through the template, so title is never
        // null.
        title = "${parcel.readString()}"
        privilegeIndex= parcel.readInt()
        alType = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(spanSize)
        parcel.writeInt(btnRes)
        parcel.writeString(title)
        parcel.writeInt(privilegeIndex)
        parcel.writeInt(alType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AlToolModel> {
        override fun createFromParcel(parcel: Parcel): AlToolModel {
            return AlToolModel(parcel)
        }

        override fun newArray(size: Int): Array<AlToolModel?> {
            // The Parcelable contract needs an empty array of the requested size.
            return arrayOfNulls(size)
        }

        /**
         * The denoise, color and definition entries leave privilegeIndex out, so they carry 0,
         * while the first three tools carry 1, 2 and 3.
         */
        fun loadData(): ArrayList<AlToolModel> {
            return arrayListOf(
                AlToolModel(), //首页banner

                AlToolModel(
                    R.mipmap.ic_al_tool_anime,
                    1,
                    "动漫头像",
                    1
                ),

                AlToolModel(
                    R.mipmap.ic_al_tool_repair,
                    2,
                    "图片修复",
                    2
                ),
                AlToolModel(
                    R.mipmap.ic_al_tool_old,
                    3,
                    "老照片修复",
                    3
                ),

                AlToolModel(
                    R.mipmap.ic_al_tool_denoise,
                    title = "图片去噪",
                    alType = 4
                ),

                AlToolModel(
                    R.mipmap.ic_al_tool_color,
                    title = "图片色彩增强",
                    alType = 5
                ),

                AlToolModel(
                    R.mipmap.ic_al_tool_definition,
                    title = "清晰度增强",
                    alType = 6
                )
            )
        }
    }
}
