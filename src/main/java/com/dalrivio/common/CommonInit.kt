package com.dalrivio.common

import android.content.Context
import android.content.pm.ApplicationInfo

import com.tencent.mmkv.MMKV
import com.dalrivio.common.helper.LOG_ENABLE
import com.dalrivio.common.helper.SkinProxy
import com.dalrivio.common.utils.PathUtils

import java.io.File

object CommonInit {
    private var isInitializer = false
    var ROOT_NAME = "ps"

    //初始化
    @JvmStatic
    fun initialize(context: Context, file: File? = null, rootName: String? = null) {
        // Only the first call takes effect. Later calls, even with a different file or rootName,
        // are ignored.
        if (isInitializer) {
            return
        }
        isInitializer = true
        // ROOT_NAME is set before the default directory is resolved below, so a given rootName
        // names that subfolder.
        if (rootName != null)
            ROOT_NAME = rootName
        MMKV.initialize(context)
        SkinProxy.init(context)
        if (file == null) {
            PathUtils.initialize(context, context.getExternalFilesDir(ROOT_NAME))
        } else
            PathUtils.initialize(context, file)
        // Logging follows the app's debuggable flag, and is disabled if reading it throws.
        LOG_ENABLE = isApkInDebug(context)
    }

    private fun isApkInDebug(context: Context): Boolean {
        return try {
            val info = context.applicationInfo
            info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
            false
        }
    }
}
