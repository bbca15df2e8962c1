package com.dalrivio.veflow.bean.config

/**
 * 导出配置
 */
data class ExportConfig(
    val type: ExportType = ExportType.VIDEO,
    var smallestSide: Int = 720,//短边大小
    val duration: Float = 6f,//最大时长
    val frameRate: Int = 30, //帧率
    val bitRate: Float = 8f,//视频最大码率
    val quality: Int = 80,//图片品质
    var watermark: Boolean = false,//是否添加水印
)
