/*
 * Describes the home screen grid entries for a multi-type list adapter, with three shapes chosen
 * by the constructor. The no-argument entry is the banner: type 0, span 4. The button constructor
 * gives type 1 with span 1, and the card constructor gives type 2 with title, tip and image while
 * keeping span 4. loadData returns the banner followed by twelve buttons.
 */
package com.rensavex.psimage.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.rensavex.psimage.R

class HomeModel() : MultiItemEntity {
     override val itemType: Int
         get() = type

     var spanSize: Int = 4
     var title = ""
     var tip = ""
     var privilegeIndex = 0

     var btnRes: Int = 0
     var img: Int = 0
     private var type: Int = 0

    constructor(
        btnRes: Int,
        privilegeIndex: Int = 0
    ) : this() {
        this.privilegeIndex = privilegeIndex
        this.btnRes = btnRes
        this.spanSize = 1
        this.type = 1
    }

    /**
     * Does not touch spanSize, so a card keeps the default 4.
     */
    constructor(
        title: String,
        tip: String,
        img: Int,
        btnRes: Int,
        privilegeIndex: Int = 0
    ) : this() {
        this.privilegeIndex = privilegeIndex
        this.btnRes = btnRes
        this.title = title
        this.tip = tip
        this.img = img
        this.type = 2
    }


    companion object {
        /**
         * Buttons given no privilegeIndex, such as the ID photo, blur, mosaic, template and
         * sticker entries, get 0.
         */
        fun loadData(): ArrayList<HomeModel> {
            return arrayListOf(
                HomeModel(), //首页banner
                HomeModel(R.mipmap.ic_home_sky_img, 3),
                HomeModel(R.mipmap.ic_home_flow, 4),
                HomeModel(R.mipmap.ic_home_id_photo_img),
                HomeModel(R.mipmap.ic_home_blur),
                HomeModel(R.mipmap.ic_home_mask, 5),
                HomeModel(R.mipmap.ic_home_superpose, 6),
                HomeModel(R.mipmap.ic_home_tinting, 7),
                HomeModel(R.mipmap.ic_home_mosaic),
                HomeModel(R.mipmap.ic_home_bg_blur, 8),
                HomeModel(R.mipmap.ic_home_template),
                HomeModel(R.mipmap.ic_home_filter, 9),
                HomeModel(R.mipmap.ic_home_sticker)
            )
        }

    }
}
