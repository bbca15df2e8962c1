/*
 * Runs one-time app setup: initializes MMKV storage, applies the saved theme, chooses the
 * saved-files directory and enables debug logging only for debuggable builds.
 */
package app.setup

import android.content.Context
import android.content.pm.ApplicationInfo
import app.media.FileUtil
import com.tencent.mmkv.MMKV
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.common.helper.ThemeHelper
import java.io.File
import kotlin.jvm.JvmStatic

object Bootstrap {
    private var initialized = false

    @JvmStatic
    fun init(context: Context, savedDir: File? = null) {
        // Later calls return immediately, so a savedDir passed to them has no effect.
        if (initialized) return
        initialized = true
        MMKV.initialize(context)
        ThemeHelper.applySavedTheme(context)
        if (savedDir == null) {
            FileUtil.setSavedDir(context, context.getExternalFilesDir("pe"))
        } else {
            FileUtil.setSavedDir(context, savedDir)
        }
        DebugLog.setEnabled(isDebuggable(context))
    }

    private fun isDebuggable(context: Context): Boolean {
        // Any exception while reading the flags counts as not debuggable.
        return try {
            (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: Exception) {
            false
        }
    }
}
