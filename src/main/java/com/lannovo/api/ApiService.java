/*
 * Declares the Retrofit endpoints for the material API: three form-encoded POSTs that take a flat
 * string map, and one multipart POST for uploads. ApiClient builds the maps and executes the
 * returned Calls.
 */
package com.lannovo.api;

import com.lannovo.bean.DataResult;
import com.lannovo.bean.PageDataResult;
import com.lannovo.bean.SortResult;
import com.lannovo.bean.UploadResult;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 素材api
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("api/v1/file/list")
    Call<DataResult> getData(@FieldMap Map<String, String> params);

    /**
     * This uses the same endpoint as getData and differs only in the response type, so paging
     * depends on the pagination and page fields the caller puts into params.
     */
    @FormUrlEncoded
    @POST("api/v1/file/list")
    Call<PageDataResult> listPagedFiles(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/v1/type/list")
    Call<SortResult> getSort(@FieldMap Map<String, String> params);

    @Multipart
    @POST("api/v1/ugc/create")
    Call<UploadResult> createUgc(@Part List<MultipartBody.Part> partList
            , @Part MultipartBody.Part cover
            , @Part MultipartBody.Part video);
}
