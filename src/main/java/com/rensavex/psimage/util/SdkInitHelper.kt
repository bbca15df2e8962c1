package com.rensavex.psimage.util

import android.app.Application
import com.lannovo.api.SdkEntry
import com.rensavex.psimage.App

/**
 * 确保 SDK 已初始化后再执行回调
 */
class SdkInitHelper(private val application: Application) {

    /**
     * 若 SDK 已初始化则立即执行 [callSuccess]；
     * 否则先调用 [App.initSdk] 初始化 SDK，再执行 [callSuccess]。
     *
     * @param callSuccess 初始化后执行
     */
    fun runWhenInitialized(
        callSuccess: () -> Unit,
    ) {
        if (SdkEntry.isInitialized()) {
            callSuccess()
            return
        }
        // The cast fails unless the Application passed in is an App.
        val appRef = application as App
        appRef.initSdk()
        // Runs synchronously on the caller's thread once initSdk returns.
        callSuccess()
    }
}
