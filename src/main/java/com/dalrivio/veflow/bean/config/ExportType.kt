/*
 * Lists the export output formats: GIF, video and WebP.
 */
package com.dalrivio.veflow.bean.config

/**
 * 定义导出类型
 */
enum class ExportType {
    GIF, VIDEO, WEBP
}
