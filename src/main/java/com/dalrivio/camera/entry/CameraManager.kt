/*
 * Process-wide holder for the application context, the app key and the current recorder config.
 * init runs once: it stores the context and key, then initializes Bootstrap and StorageManager and
 * passes the provider to PickerContracts.
 */
package com.dalrivio.camera.entry

import android.annotation.SuppressLint
import android.content.Context
import e.h.a.picker.PickerContracts
import e.h.a.util.StorageManager
import app.setup.Bootstrap
import com.alvaza.PECore

/**
 * 入口
 */
@SuppressLint("StaticFieldLeak")
object CameraManager {

    /**
     * Because this is lateinit, reading it before init throws.
     */
    lateinit var context: Context
    val sdkVersion: String
        get() = PECore.getVersionCode().toString()
    var appKey: String = ""
        private set
    var config = CameraConfig.Builder().build()

    private var initialized = false

    /**
     * 创建[CameraContracts]实例。
     *
     * @return [CameraContracts]实例。
     */
    fun createContracts(): CameraContracts = CameraContracts()

    /**
     * 初始化CameraManager。
     *
     * @param context 用于获取应用程序上下文的[Context]。
     * @param appKey 应用程序密钥。
     * @param appSecret 应用程序密钥秘钥。
     * @param licenseKey 应用程序钥匙。
     * @param provider 获取[ActivityResultContract]的[ContractProvider]。为实现[ContractProvider]的类。
     */
    fun init(
        context: Context,
        appKey: String,
        appSecret: String,
        licenseKey: String,
        provider: ContractProvider?
    ) {
        // The flag is set before any setup call, so repeat calls do nothing, even with other
        // arguments, and a setup call that throws is not retried.
        if (initialized) return
        initialized = true

        this.context = context.applicationContext
        this.appKey = appKey

        Bootstrap.init(context)

        StorageManager.init(context)

        PickerContracts.setProvider(provider)
    }
}
