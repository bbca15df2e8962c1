/*
 * Makes three read requests to NetworkApi as suspend calls and returns their parsed responses.
 * Each public method picks a query-map builder and calls the api with that map inside
 * CallAwaiter.awaitWith. The builders share the appkey, ver, os and lang entries and differ only
 * in their extra keys: category, none, or ver_min. lang is worked out again on every call from the
 * current locale, so a language change applies to the next request.
 */
package com.dalrivio.veflow.viewmodel.repository

import com.lannovo.api.ChangeLanguageHelper
import com.dalrivio.common.helper.CallAwaiter
import com.dalrivio.veflow.api.NetworkApi
import com.dalrivio.veflow.api.RetrofitCreator
import com.dalrivio.veflow.bean.ResponseData
import com.dalrivio.veflow.bean.ResponseSort
import com.dalrivio.veflow.entry.FlowSdkInit

internal object NetworkRepository {

    private val api = RetrofitCreator.create(2, NetworkApi::class.java)

    /**
     * The builder takes category first, so the arguments go in the reverse of this method's order.
     * Swapping them would send type as the category.
     */
    suspend fun fetchData(type: String, category: String): ResponseData {
        return CallAwaiter.awaitWith(api) {
            it.getData(buildBaseParams(category, type))
        }
    }

    suspend fun fetchTypeData(type: String): ResponseData {
        return CallAwaiter.awaitWith(api) {
            it.getData(buildTypeParams(type))
        }
    }

    suspend fun fetchSort(type: String, verMin: String): ResponseSort {
        return CallAwaiter.awaitWith(api) {
            it.getSort(buildSortParams(verMin, type))
        }
    }

    /**
     * @param category: 分类标识
     * @param type: 类型标识
     */
    private fun buildBaseParams(category: String, type: String): Map<String, String> {
        // mutableMapOf keeps insertion order. For example, type "font" with category "7" on a
        // Chinese locale gives appkey, ver, os=android, lang=cn, type=font, category=7.
        return mutableMapOf(
            "appkey" to FlowSdkInit.APP_KEY,
            "ver" to FlowSdkInit.version,
            "os" to "android",
            "lang" to if (ChangeLanguageHelper.isZh(FlowSdkInit.context)) "cn" else "en",
            "type" to type,
            "category" to category
        )
    }

    /**
     * Builds the same entries as buildBaseParams but without a category key.
     */
    private fun buildTypeParams(type: String): Map<String, String> {
        return mutableMapOf(
            "appkey" to FlowSdkInit.APP_KEY,
            "ver" to FlowSdkInit.version,
            "os" to "android",
            "lang" to if (ChangeLanguageHelper.isZh(FlowSdkInit.context)) "cn" else "en",
            "type" to type
        )
    }

    /**
     * verMin is sent under the key "ver_min", next to FlowSdkInit.version under "ver".
     */
    private fun buildSortParams(verMin: String, type: String): Map<String, String> {
        return mutableMapOf(
            "appkey" to FlowSdkInit.APP_KEY,
            "ver" to FlowSdkInit.version,
            "os" to "android",
            "lang" to if (ChangeLanguageHelper.isZh(FlowSdkInit.context)) "cn" else "en",
            "type" to type,
            "ver_min" to verMin
        )
    }

}
