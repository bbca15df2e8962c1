/*
 * Builds query parameters for the filter and sort endpoints and awaits each call through
 * CallAwaiter on one shared ApiService, created when the object is first used. Both maps carry
 * appkey, SDK version, os and lang, which is "cn" when ChangeLanguageHelper.isZh returns true for
 * the camera context and "en" otherwise. They differ only in the last key: category for filters,
 * ver_min for sorts.
 */
package com.dalrivio.camera.viewmodel.network

import com.lannovo.api.ChangeLanguageHelper
import com.dalrivio.camera.bean.ResponseData
import com.dalrivio.camera.bean.ResponseSort
import com.dalrivio.camera.entry.CameraManager
import com.dalrivio.common.helper.CallAwaiter
import e.h.a.network.ApiService
import e.h.a.network.NetworkClient

object FilterRepository {
    private val api = NetworkClient.createService(ApiService::class.java)

    /**
     * linkedMapOf keeps insertion order, so the map iterates its parameters in the order listed.
     */
    private fun buildCategoryParams(type: String, category: String): Map<String, String> = linkedMapOf(
        "appkey" to CameraManager.appKey,
        "ver" to CameraManager.sdkVersion,
        "os" to "android",
        "lang" to if (ChangeLanguageHelper.isZh(CameraManager.context)) "cn" else "en",
        "type" to type,
        "category" to category
    )

    private fun buildVersionParams(type: String, minVer: String): Map<String, String> = linkedMapOf(
        "appkey" to CameraManager.appKey,
        "ver" to CameraManager.sdkVersion,
        "os" to "android",
        "lang" to if (ChangeLanguageHelper.isZh(CameraManager.context)) "cn" else "en",
        "type" to type,
        "ver_min" to minVer
    )

    suspend fun fetchFilters(type: String, category: String): ResponseData {
        return CallAwaiter.awaitWith(api) { service -> service.getData(buildCategoryParams(type, category)) }
    }

    suspend fun fetchSorts(type: String, minVer: String): ResponseSort {
        return CallAwaiter.awaitWith(api) { service -> service.getSort(buildVersionParams(type, minVer)) }
    }
}
