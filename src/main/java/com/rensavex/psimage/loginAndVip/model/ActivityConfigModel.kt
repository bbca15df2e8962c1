/*
 * Holds a parsed activity-config response: status code, message, activity settings and coupon
 * list.
 */
package com.rensavex.psimage.loginAndVip.model

class ActivityConfigModel {

    var code: Int = 0
    var msg: String = ""
    var obj: ActivityConfigObjModel = ActivityConfigObjModel()
    var couponList: ArrayList<ActivityCouponModel> = ArrayList()
}
