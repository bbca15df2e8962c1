/*
 * Fetches remote resource lists: cloud-video data by category, cloud-video type data by a minimum
 * version, and font data. Each fetch builds a query map and passes a call on one of two services
 * to CallAwaiter.awaitWith, which suspends until the result is returned.
 */
package com.lannovo.album.uisdk.viewmodel.repository2

import com.lannovo.album.api.AlbumSdk
import com.lannovo.album.network.AlbumService
import com.lannovo.album.network.AppDataService
import com.lannovo.album.network.RetrofitHelper
import com.lannovo.album.uisdk.bean.ResponseData2
import com.lannovo.album.uisdk.bean.ResponseSort2
import com.lannovo.api.ChangeLanguageHelper
import com.dalrivio.common.helper.CallAwaiter

object CloudResources {
    val instance get() = this

    /**
     * Both services are created once, when the object is first used, and are handed unchanged to
     * CallAwaiter.awaitWith on every call.
     */
    private val cloudVideoApi: AlbumService? =
        RetrofitHelper.createService(AlbumService::class.java)
    private val fontApi: AppDataService? = RetrofitHelper.createService(AppDataService::class.java)

    suspend fun fetchCategory(category: String): ResponseData2 {
        return CallAwaiter.awaitWith(cloudVideoApi) { it.fetchAppData(buildCategoryParams(category)) }
    }

    suspend fun fetchVersion(verMin: String): ResponseSort2 {
        return CallAwaiter.awaitWith(cloudVideoApi) { it.fetchTypeData(buildVerMinParams(verMin)) }
    }

    suspend fun fetchFonts(): ResponseData2 {
        return CallAwaiter.awaitWith(fontApi) { it.fetchAppData(buildFontParams()) }
    }

    /**
     * The three builders share appkey, ver, os and lang, where lang is "cn" when the SDK context
     * reports Chinese and "en" otherwise. They differ only in type and in one extra key.
     */
    private fun buildCategoryParams(category: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["appkey"] = AlbumSdk.getAppKey()
        map["ver"] = AlbumSdk.getSdkVersion()
        map["os"] = "android"
        map["lang"] = if (ChangeLanguageHelper.isZh(AlbumSdk.context)) "cn" else "en"
        map["type"] = "cloud_video"
        map["category"] = category
        return map
    }

    private fun buildVerMinParams(verMin: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["appkey"] = AlbumSdk.getAppKey()
        map["ver"] = AlbumSdk.getSdkVersion()
        map["os"] = "android"
        map["lang"] = if (ChangeLanguageHelper.isZh(AlbumSdk.context)) "cn" else "en"
        map["type"] = "cloud_video"
        // The caller's value is sent unchanged; fetchVersion("3") sends ver_min=3 with type
        // cloud_video.
        map["ver_min"] = verMin
        return map
    }

    private fun buildFontParams(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["appkey"] = AlbumSdk.getAppKey()
        map["ver"] = AlbumSdk.getSdkVersion()
        map["os"] = "android"
        map["lang"] = if (ChangeLanguageHelper.isZh(AlbumSdk.context)) "cn" else "en"
        // The font request uses its own type value and carries no extra key.
        map["type"] = "font_family_2"
        return map
    }
}
