/*
 * Performs one-time app setup. A guard flag lets only the first initialize call take effect; that
 * call sets the root folder name, starts MMKV, applies the saved theme, chooses the save directory
 * and enables debug logging for debuggable builds.
 */
package com.dalrivio.common

import android.content.Context
import android.content.pm.ApplicationInfo

import com.tencent.mmkv.MMKV
import app.media.FileUtil
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.common.helper.ThemeHelper

import java.io.File

object CommonInit {
    private var isInitializer = false
    var ROOT_NAME = "ps"

    //初始化
    @JvmStatic
    fun initialize(context: Context, file: File? = null, rootName: String? = null) {
        if (isInitializer) {
            return
        }
        isInitializer = true
        // ROOT_NAME must be updated before the save directory is chosen, because it names the
        // default external folder.
        if (rootName != null)
            ROOT_NAME = rootName
        MMKV.initialize(context)
        ThemeHelper.applySavedTheme(context)
        if (file == null) {
            FileUtil.setSavedDir(context, context.getExternalFilesDir(ROOT_NAME))
        } else
            FileUtil.setSavedDir(context, file)
        DebugLog.setEnabled(isApkInDebug(context))
    }

    private fun isApkInDebug(context: Context): Boolean {
        return try {
            val info = context.applicationInfo
            // Debug logging is switched on only when the debuggable flag bit is set; any exception
            // counts as a release build.
            info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
            false
        }
    }
}
