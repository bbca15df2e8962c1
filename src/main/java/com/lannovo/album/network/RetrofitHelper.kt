/*
 * Builds a service proxy from a fresh Retrofit instance on every call, using the configured base
 * URL, Gson conversion and 30-second timeouts.
 */
package com.lannovo.album.network

import com.lannovo.album.api.AlbumSdk
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
  fun <T> createService(serviceClass: Class<T>): T? {
    val retrofit = createRetrofit()
    return retrofit?.create(serviceClass)
  }

  private fun createRetrofit(): Retrofit? {
    // With an empty base URL no Retrofit is built, so createService returns null.
    if (AlbumSdk.getConfig().baseUrl == "") {
      return null
    }
    return Retrofit.Builder()
      .baseUrl(AlbumSdk.getConfig().baseUrl)
      .client(
        OkHttpClient.Builder()
          .readTimeout(30, TimeUnit.SECONDS)
          .connectTimeout(30, TimeUnit.SECONDS)
          .build()
      )
      .addConverterFactory(GsonConverterFactory.create())
      .build()
  }
}
