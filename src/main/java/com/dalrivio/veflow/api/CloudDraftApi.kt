/*
 * Declares the Retrofit calls for cloud draft backups. The list and delete calls send form-encoded
 * field maps. The create and update calls send multipart bodies: text parts come from partMap,
 * plus optional zip and cover file parts. Each method returns an unstarted Call that the caller
 * must execute or enqueue.
 */
package com.dalrivio.veflow.api

import androidx.annotation.Keep
import com.dalrivio.veflow.bean.ResponseDeleteDraft
import com.dalrivio.veflow.bean.ResponseDraft
import com.dalrivio.veflow.bean.ResponseUpdateDraft
import com.dalrivio.veflow.bean.ResponseUploadDraft
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

@Keep
interface CloudDraftApi {
    @FormUrlEncoded
    @POST("api/v1/backup/list")
    fun getCloudDraft(@FieldMap map: Map<String, String>): Call<ResponseDraft>

    /**
     * JvmSuppressWildcards keeps the map value type as plain RequestBody, since Retrofit rejects
     * wildcard parameter types; a null zip or cover part is left out of the request.
     */
    @Multipart
    @POST("api/v1/backup/create")
    fun createCloudDraft(
        @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part zip: MultipartBody.Part?,
        @Part cover: MultipartBody.Part?
    ): Call<ResponseUploadDraft>

    @Multipart
    @POST("api/v1/backup/update")
    fun updateCloudDraft(
        @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part zip: MultipartBody.Part?,
        @Part cover: MultipartBody.Part?
    ): Call<ResponseUpdateDraft>

    @FormUrlEncoded
    @POST("api/v1/backup/delete")
    fun deleteCloudDraft(@FieldMap map: Map<String, String>): Call<ResponseDeleteDraft>
}
