/*
 * Stores one AI drawing task through LitePal, tying the task id and description to its start and
 * expiry times and the generated image's local path; Serializable lets it be passed whole.
 */
package com.rensavex.psimage.entity

import org.litepal.crud.LitePalSupport
import java.io.Serializable

class AIDrawResultModel: LitePalSupport(), Serializable {

    var id:Long = 0
    /**
     * 任务开始时间
     */
    var taskStartTime: Long = 0

    /**
     * 任务过期时间
     */
    var taskExpireTime: Long = 0
    /**
     * 任务类型
     */
    var taskType: Int = 0

    /**
     * 百度任务id
     */
    var taskId: String = ""

    /**
     * 任务描述
     */
    var taskDesc: String = ""

    /**
     * 生成的图片本地地址
     */
    var imageLocalPath: String = ""
}
