/*
 * Retrofit interface declaring two form-encoded POST calls, one answering with a ResponseSort and
 * the other with a ResponseData.
 */
package e.h.a.network

import com.dalrivio.camera.bean.ResponseData
import com.dalrivio.camera.bean.ResponseSort
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {

    /**
     * Each entry of paramMap is sent as one form field.
     */
    @FormUrlEncoded
    @POST("api/v1/type/list")
    fun getSort(@FieldMap paramMap: Map<String, String>?): Call<ResponseSort>

    @FormUrlEncoded
    @POST("api/v1/file/list")
    fun getData(@FieldMap paramMap: Map<String, String>?): Call<ResponseData>
}
