package com.dalrivio.veflow.entry

/**
 * FlowSdkInit.exportDraft 的结果回调
 */
interface FlowSdkExportCallBack {
    /** 导出成功，path 为导出文件路径 */
    fun onSuccess(path: String)

    /** 导出失败 */
    fun onFail(msg: String)
}
