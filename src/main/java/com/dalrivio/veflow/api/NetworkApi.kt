/*
 * Declares two form-encoded POST calls, one returning ResponseSort and one ResponseData, each
 * taking its request fields as a string map; @Keep preserves the interface for Retrofit's
 * reflection.
 */
package com.dalrivio.veflow.api

import androidx.annotation.Keep
import com.dalrivio.veflow.bean.ResponseData
import com.dalrivio.veflow.bean.ResponseSort
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@Keep
interface NetworkApi {
    //获取分类
    @FormUrlEncoded
    @POST("api/v1/type/list")
    fun getSort(@FieldMap map: Map<String, String>): Call<ResponseSort>

    //获取详细数据
    @FormUrlEncoded
    @POST("api/v1/file/list")
    fun getData(@FieldMap map: Map<String, String>): Call<ResponseData>
}
