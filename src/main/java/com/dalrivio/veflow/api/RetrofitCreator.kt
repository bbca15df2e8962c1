/*
 * Builds Retrofit service proxies for two servers, reading the base URLs from
 * FlowSdkInit.flowConfig on every call. create picks the upload server for TYPE_UPLOAD and the
 * default server for any other type. It returns null when the chosen base URL is empty, so callers
 * must handle a null service.
 */
package com.dalrivio.veflow.api

import androidx.annotation.Keep
import com.dalrivio.veflow.entry.FlowSdkInit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

@Keep
object RetrofitCreator {
    const val TYPE_DEFAULT = 0
    const val TYPE_UPLOAD = 1
    const val TYPE_PE_SDK = 2

    /**
     * Each call builds a new OkHttpClient and Retrofit with 30 second connect and read timeouts
     * and Gson conversion; nothing is cached between calls.
     */
    private fun getPeRetrofit(): Retrofit? {
        if (FlowSdkInit.flowConfig.baseUrl == "") return null
        return Retrofit.Builder()
            .baseUrl(FlowSdkInit.flowConfig.baseUrl)
            .client(
                OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create()).build()
    }

    private fun getUploadedRetrofit(): Retrofit?{

        // Upload requests get 3 hour connect, read and write timeouts, against 30 seconds for the
        // default client.
        if (FlowSdkInit.flowConfig.baseUploadUrl == "") return null
        return Retrofit.Builder()
            .baseUrl(FlowSdkInit.flowConfig.baseUploadUrl)
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.HOURS)
                    .readTimeout(3, TimeUnit.HOURS)
                    .writeTimeout(3, TimeUnit.HOURS)
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> create(type:Int, serviceClass: Class<T>):T?{
        // TYPE_DEFAULT, TYPE_PE_SDK and any unknown value all fall through to the default server.
        return when (type) {
            TYPE_UPLOAD -> {
                getUploadedRetrofit()?.create(serviceClass)
            }
            else -> {
                getPeRetrofit()?.create(serviceClass)
            }
        }
    }

    /**
     * 简洁化
     */
    //reified内联函数泛型实化
    inline fun <reified T> create(type:Int = TYPE_DEFAULT): T? {
        // Reified form: create<NetworkApi>() resolves T::class.java and uses TYPE_DEFAULT unless a
        // type is passed.
        return create(type,T::class.java)
    }


}
