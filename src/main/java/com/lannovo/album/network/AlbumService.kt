/*
 * Retrofit definition of two form-encoded POST endpoints relative to the base URL; each sends the
 * map's entries as form fields and yields an unexecuted Call for the parsed response.
 */
package com.lannovo.album.network

import com.lannovo.album.uisdk.bean.ResponseData2
import com.lannovo.album.uisdk.bean.ResponseSort2
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AlbumService {
  @FormUrlEncoded
  @JvmSuppressWildcards
  @POST("filemanage2/public/filemanage/file/appData")
  fun fetchAppData(@FieldMap params: Map<String, String>): Call<ResponseData2>

  @FormUrlEncoded
  @JvmSuppressWildcards
  @POST("filemanage2/public/filemanage/file/typeData")
  fun fetchTypeData(@FieldMap params: Map<String, String>): Call<ResponseSort2>
}
