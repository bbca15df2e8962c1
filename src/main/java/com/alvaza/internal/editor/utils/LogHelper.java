/*
 * Thin wrappers over android.util.Log. Debug and info messages go out only when
 * EditorUtils.isDebugEnabled() returns true, while warnings and errors are always logged. Each
 * method returns Log's result, or 0 when it suppresses a message.
 */
package com.alvaza.internal.editor.utils;

import android.util.Log;

public final class LogHelper {

	public static int debug(String tag, String msg) {
		if (EditorUtils.isDebugEnabled()) {
			return Log.d(tag, msg);
		}
		// Log's methods return the number of bytes written, so 0 matches a call that logged
		// nothing.
		return 0;
	}

	public static int debug(String tag, String msg, Throwable tr) {
		if (EditorUtils.isDebugEnabled()) {
			return Log.d(tag, msg, tr);
		}
		return 0;
	}

	public static int error(String tag, String msg) {
		return Log.e(tag, msg);
	}

	public static int error(String tag, String msg, Throwable tr) {
		return Log.e(tag, msg, tr);
	}

	public static int warning(String tag, String msg) {
		return Log.w(tag, msg);
	}

	public static int warning(String tag, String msg, Throwable tr) {
		return Log.w(tag, msg, tr);
	}

	public static int info(String tag, String msg) {
		if (EditorUtils.isDebugEnabled()) {
			return Log.i(tag, msg);
		}
		return 0;
	}

	public static int info(String tag, String msg, Throwable tr) {
		if (EditorUtils.isDebugEnabled()) {
			return Log.i(tag, msg, tr);
		}
		return 0;
	}
}
