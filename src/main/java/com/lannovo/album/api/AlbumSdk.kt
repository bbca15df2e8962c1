/*
 * Holds the album SDK's process-wide state in one object: the application context, the app key and
 * the active AlbumConfig. init must run once before template picking works. It stores the context,
 * starts Bootstrap, creates storage directories and registers the contract provider with
 * CallbackHelper. Until then, getAlbumTemplateContract returns null. getAlbumContracts, getConfig
 * and setConfig work at any time.
 */
package com.lannovo.album.api

import android.annotation.SuppressLint
import android.content.Context
import com.lannovo.album.storage.StorageManager
import com.lannovo.album.uisdk.helper.CallbackHelper
import com.alvaza.PECore
import app.setup.Bootstrap
import app.media.ToastHelper

@SuppressLint("StaticFieldLeak")
object AlbumSdk {
   /**
    * Set once by init and never cleared, so later init calls do nothing.
    */
   private var initialized = false
    lateinit var context: Context
    /**
     * Starts from the defaults built in the init block below, until setConfig replaces it.
     */
    private var config:AlbumConfig
    private var appKey: String = ""

    /**
     * Default picker: up to 2 items, camera and edit on, and a size range of 1 to 1.
     */
    init {
        val builder = AlbumConfig.Builder()
        builder.setMaxCount(2)
        builder.setShowCamera(true)
        builder.setShowImage(false)
        builder.setEnablePreview(false)
        builder.setEnableEdit(true)
        builder.setEnableCrop(true)
        builder.setAspectRatio(0.0f)
        builder.setSizeRange(1, 1)
        builder.setQuality(0)
        config = builder.build()
    }
    private fun checkInitialized(): Boolean {
        if (!initialized) {
            // the context is only set by init, so it may still be missing here
            if (::context.isInitialized) {
                ToastHelper.show(context, "Sdk not initialized!")
            }
            return false
        }
        return true
    }
    /**
     * Only the first call has effect; a second call with another key or provider is ignored.
     */
    fun init(
        context: Context,
        appKey: String,
        appSecret: String,
        provider: AlbumContractProvider?
    ) {
        if (initialized) {
            return
        }
        initialized = true
        // The application context is stored so the singleton does not hold on to the caller's
        // activity. Bootstrap and StorageManager still receive the context as passed.
        this.context = context.applicationContext
        AlbumSdk.appKey = appKey
        Bootstrap.init(context)
        // init storage
        StorageManager.initDirs(context)
        // init callback
        CallbackHelper.setContractProvider(provider)
    }



    fun getAppKey(): String {
        return appKey
    }

    fun getConfig(): AlbumConfig {
        return config
    }

    /**
     * Null before init, so callers must handle a missing contract.
     */
    fun getAlbumTemplateContract(): AlbumTemplateContract? {
        return if (checkInitialized()) AlbumTemplateContract() else null
    }
    /**
     * Not gated on init, unlike the template contract.
     */
    fun getAlbumContracts(): AlbumContracts {
        return AlbumContracts()
    }

    fun getSdkVersion(): String {
        return PECore.getVersionCode().toString()
    }
    fun setConfig(config: AlbumConfig) {
        AlbumSdk.config = config
    }
}
