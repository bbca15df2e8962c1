/*
 * Describes one promotional activity, with display images and a countdown whose length depends on
 * the activity type. downTimeMills picks the countdown source from activeType, so callers read
 * that property rather than the raw fields.
 */
package com.rensavex.psimage.loginAndVip.model

class ActivityConfigObjModel {

    /**
     * 活动名称
     */
    var activeName: String = "限时特惠"

    /**
     * 活动位图
     */
    var saleBanner: String = ""

    /**
     * 背景图
     */
    var backgroundUrl: String = ""

    /**
     * 活动倒计时重置周期(以分钟为单位)  minute
     */
    var saleCycle: Int = 0

    /**
     *活动类型  0：默认活动 1: 注册倒计时 3: 活动开始/结束时间倒计时
     */
    var activeType: Int = 0

    /**
     * 新用户倒计时
     */
    var newUserTime: Long = 0

    /**
     * 用户操作后loading图片
     */
    var imageUrl: String? = null

    /**
     * 活动结束时间  millisecond
     */
    var activityDeadline: Long = 0

    /**
     * Type 1 returns newUserTime and type 3 returns activityDeadline unchanged. Any other type
     * converts saleCycle from minutes, so saleCycle = 30 gives 30 * 60 * 1000 = 1,800,000 ms.
     */
    val downTimeMills: Long get() {
        return when (activeType) {
            1 -> {
                newUserTime
            }
            3 -> {
                activityDeadline
            }
            else -> {
                saleCycle * 60 * 1000L
            }
        }
    }

}
