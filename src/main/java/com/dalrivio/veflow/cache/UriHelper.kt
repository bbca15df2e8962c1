package com.dalrivio.veflow.cache

import android.content.Context
import android.net.Uri
import com.alvaza.utils.UriUtils

/**
 * Uri 与路径转换 工具方法
 */
object UriHelper {

    /**
     * 将 Uri 解析为本地路径（兼容老版本文件 Uri）
     * @param context 上下文
     * @param uri Uri 对象
     * @return 本地路径字符串
     */
    @JvmStatic
    fun resolveLegacyPath(context: Context, uri: Uri): String? =
        UriUtils.getUriLegacyPath(context, uri)

    /**
     * 将字符串路径或 Uri 字符串解析为本地路径（兼容老文件 Uri）
     * @param context 上下文
     * @param pathOUri 路径或 Uri 字符串
     * @return 本地路径字符串
     */
    @JvmStatic
    fun resolveUriPath(context: Context, pathOUri: String): String? =
        if (pathOUri.startsWith("content") || pathOUri.startsWith("file")) {
            // Matches by prefix only, so a plain path beginning with "file" or "content" is also
            // parsed as a Uri.
            resolveLegacyPath(context, Uri.parse(pathOUri))
        } else {
            // Any other string is returned unchanged, without checking that the path exists.
            pathOUri
        }

    /**
     * 判断字符串是否为 Uri 格式
     * @param uriString 路径字符串
     * @return 是否为 Uri
     */
    @JvmStatic
    fun isUriString(uriString: String): Boolean =
        UriUtils.isUri(uriString)
}
