/*
 * Stores a coupon card as a LitePal-persisted row, tracking its claim status and start time and
 * converting its remaining validity from minutes to milliseconds.
 */
package com.rensavex.psimage.loginAndVip.model

import org.litepal.crud.LitePalSupport

class ActivityCouponModel : LitePalSupport() {

    /**
     * These are the values couponStatus holds, and a new instance starts at STATUS_NOT_RECEIVER.
     */
    companion object {
        /**
         * 未领取
         */
        const val STATUS_NOT_RECEIVER = 0

        /**
         * 领取
         */
        const val STATUS_RECEIVED = 1

        /**
         * 过期
         */
        const val STATUS_EXPIRED = 2
    }

    /**
     * id
     */
    var id: Long = 0

    /**
     * 卡片剩余有效时长，以分钟为单位
     */
    var cDown: Long = 0

    /**
     * 售价
     */
    var price: String = ""

    /**
     *  背景图
     */
    var retUrl: String = ""

    /**
     * 文案
     */
    var retContent: String = ""

    var vipType: String = ""

    /**
     * 优惠券状态,默认0未领取
     */
    var couponStatus: Int = 0

    /**
     * 开始时间
     */
    var couponStartTime: Long = 0

    /**
     * cDown is a Long, so the product is computed in Long; cDown = 15 gives 15 * 60 * 1000 =
     * 900,000 ms.
     */
    val downTimeMills: Long get() {
        return cDown * 60 * 1000
    }

}
