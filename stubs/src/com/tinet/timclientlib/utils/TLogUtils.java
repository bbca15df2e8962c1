/*
 * Stand-in for the TiNet online customer-service SDK (a chat service that can't be had here): its log.
 */
package com.tinet.timclientlib.utils;

import android.util.Log;

public final class TLogUtils {
    private TLogUtils() {
    }

    public static void i(String message) {
        Log.i("TLogUtils", message);
    }
}
