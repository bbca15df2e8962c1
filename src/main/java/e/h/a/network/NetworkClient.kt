/*
 * Builds Retrofit service proxies against the base URL held in CameraManager's config. Each
 * createService call builds a fresh Retrofit instance with its own OkHttp client, 30-second read
 * and connect timeouts and Gson conversion. It returns null when the configured URL is empty, so
 * callers must handle a null service.
 */
package e.h.a.network

import com.dalrivio.camera.entry.CameraManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object NetworkClient {
    private fun createRetrofit(): Retrofit? {
        var retrofit: Retrofit? = null
        // Building is skipped when the URL is empty, leaving the result null.
        if (CameraManager.config.url != "") {
            retrofit =
                Retrofit.Builder().baseUrl(CameraManager.config.url).client(
                    OkHttpClient.Builder().readTimeout(TIME_OUT, TimeUnit.SECONDS)
                        .connectTimeout(TIME_OUT, TimeUnit.SECONDS).build()
                ).addConverterFactory(GsonConverterFactory.create()).build()
        }
        return retrofit
    }

    fun <T> createService(serviceClass: Class<T>): T? {
        var tService: T? = null
        val retrofit = createRetrofit()
        if (retrofit != null) {
            tService = retrofit.create(serviceClass)
        }
        return tService
    }

    private val TIME_OUT = 30.toLong()
}
