package com.rensavex.psimage.baidu.entity

/**
 * 百度ai 图片生成任务查询返回数据
 */
class BaiduAiImageModel {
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
    var log_id: Long? = null

    /**
     * Left null when the response has no data object, so check it before reading any task field.
     */
    var data: DataModel?=null
    class DataModel{

        /**
         * May be null or empty while sub-tasks are not yet reported; never assume an element
         * exists.
         */
        var sub_task_result_list: MutableList<SubTaskResultListModel>? = null;

        /**
         * 任务进度：0-100
         */
        var task_progress = 0
        /**
         * 任务状态
         * 值范围	释义
         * RUNNING	任务进行中
         * SUCCESS	生成成功
         * FAILED	生成失败
         */
        var task_status: String?=null

        /**
         * 任务id
         */
        var task_id = -1

        class SubTaskResultListModel{
            var final_image_list: MutableList<FinalImageListModel>? = null
            /**
             * 子任务状态
             * 值范围	释义
             * RUNNING	任务进行中
             * SUCCESS	任务成功
             * FAILED	任务失败
             */
            var sub_task_status: String?=null
            /**
             * 子任务进度
             */
            var sub_task_progress = 0
            /**
             * 子任务错误码
             */
            var sub_task_error_code: Int?=null

            /**
             * Returns the first image, or null when the list is null or empty, so callers never
             * index into an empty list.
             */
            fun getFirstImg(): FinalImageListModel?{
                final_image_list?.let {lit ->
                    if (lit.isNotEmpty()){
                        return lit[0]
                    }
                }
                return null
            }

            class FinalImageListModel{
                /**
                 * 子任务返回内容图片高度
                 */
                var height: Int?=null
                /**
                 * 图片链接
                 */
                var img_url: String?=null
                /**
                 * 图片像素	内容宽度
                 */
                var width: Int?=null
                /**
                 * 图片审核结论
                 * 值范围	释义
                 * pass	    合规
                 * reject	违规
                 * block	屏蔽
                 */
                var img_approve_conclusion: String?=null
            }
        }
    }
}
