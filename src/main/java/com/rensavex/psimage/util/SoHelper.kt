/*
 * Ensures the SDK is initialized before running callSuccess; the application must be an App, or
 * the cast throws.
 */
package com.rensavex.psimage.util

import android.app.Application
import com.lannovo.api.SdkEntry
import com.rensavex.psimage.App

class SoHelper(private val application: Application) {

    fun preLoadSo(callSuccess: () -> Unit) {
        // 检查 SDK 是否已经初始化
        if (SdkEntry.isInitialized()) {
            callSuccess()
        } else {
            // 尚未初始化时由 App 完成 SDK 初始化
            (application as App).initSdk()
            callSuccess()
        }
    }
}
