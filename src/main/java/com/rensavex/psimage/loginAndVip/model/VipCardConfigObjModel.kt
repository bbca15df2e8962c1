/*
 * Holds only an optional background image URL for a VIP card configuration.
 */
package com.rensavex.psimage.loginAndVip.model

class VipCardConfigObjModel {

    /**
     * 背景图
     */
    var imageUrl: String? = null
}
