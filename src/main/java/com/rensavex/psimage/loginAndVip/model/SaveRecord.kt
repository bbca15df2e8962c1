/*
 * Represents one saved result that is persisted through LitePal and can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the five fields
 * in the same order, and CREATOR lets the platform rebuild instances from a Parcel.
 */
package com.rensavex.psimage.loginAndVip.model

import android.os.Parcel
import android.os.Parcelable

import org.litepal.crud.LitePalSupport

class SaveRecord : LitePalSupport, Parcelable {

    /**
     * 主键
     */
    var id: Long = 0

    /**
     * 1:证件照, 2:智能抠图, 3:虚拟背景, 4.画质增强,5.老照片修复, 6.职业照, 7.AI换装, 8.拼证件照, 9.增强画质, 10.打印证件照,
     * 11.PDF转Word' ,12.PDF一键提取,13.漫画
     * 14.时间水印,15.图片去水印,16.智能P图,17.Ai一寸照,18.ID照片打印网,19.Ai拍照
     */
    var type: Int = 0

    /**
     * 保存路径
     */
    var picPath: String = ""

    /**
     * 保存时间
     */
    var saveTime: Long = 0

    /**
     * 保存标题
     */
    var saveTitle: String = ""

    constructor()

    /**
     * Reads must mirror writeToParcel exactly (id, type, picPath, saveTime, saveTitle), or each
     * later field would be read from the wrong bytes.
     */
    constructor(parcel: Parcel) {
        id = parcel.readLong()
        type = parcel.readInt()
        // readString can return null, so both string fields fall back to "" to stay non-null.
        picPath = parcel.readString() ?: ""
        saveTime = parcel.readLong()
        saveTitle = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(type)
        parcel.writeString(picPath)
        parcel.writeLong(saveTime)
        parcel.writeString(saveTitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that the Parcelable
     * mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<SaveRecord> {
        override fun createFromParcel(parcel: Parcel): SaveRecord {
            return SaveRecord(parcel)
        }

        override fun newArray(size: Int): Array<SaveRecord?> {
            return arrayOfNulls(size)
        }
    }


}
