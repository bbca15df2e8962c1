/*
 * Declares only the appData form POST, with the same path, parameters and result type as
 * AlbumService.fetchAppData.
 */
package com.lannovo.album.network

import com.lannovo.album.uisdk.bean.ResponseData2
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AppDataService {
  @FormUrlEncoded
  @JvmSuppressWildcards
  @POST("filemanage2/public/filemanage/file/appData")
  fun fetchAppData(@FieldMap params: Map<String, String>): Call<ResponseData2>
}
