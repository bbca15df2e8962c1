/*
 * Holds the parsed reply to a text-to-image request: top-level error fields and log id, with the
 * task ids that later queries use nested in data.
 */
package com.rensavex.psimage.baidu.entity

/**
 * 百度ai 文生图返回数据
 */
class BaiduAiDrawModel {
    /**
     * 错误码，无错误时为0；
     */
    var error_code = ""

    /**
     * 描述信息
     */
    var error_msg = ""

    /**
     * 日志id
     */
    var log_id = ""

    var data: DataModel?=null
    class DataModel{
        /**
         * 任务id：异步流程可以根据task_id查询任务最后生成结果
         */
        var task_id=""

        /**
         * 母任务id：根据primary_task_id查询母任务生成的所有结果
         */
        var primary_task_id = ""
    }
}
