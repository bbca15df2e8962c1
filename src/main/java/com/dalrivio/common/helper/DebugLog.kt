/*
 * Logs any value to Logcat under one tag and returns it unchanged, so it can wrap expressions
 * inline; throwables log at warning level with stack trace, others at debug, all behind one
 * process-wide enabled flag.
 */
package com.dalrivio.common.helper

import android.util.Log

object DebugLog {
    private var enabled = true

    fun <T> log(o: T, prefix: String = ""): T {
        // A prefix of "net" yields "[net] message"; an empty prefix adds nothing.
        val tag = if (prefix.isEmpty()) "" else "[$prefix] "
        if (enabled) {
            if (o is Throwable) {
                Log.w(TAG, "$tag${o.message}", o)
            } else {
                Log.d(TAG, "$tag$o")
            }
        }
        return o
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    private const val TAG = "VECommon"
}

/**
 * [DebugLog.log] on a value, in extension form: `e.log()`.
 */
fun <T> T.log(prefix: String = ""): T = DebugLog.log(this, prefix)
