/*
 * Wraps ApiService in static, blocking calls that return the parsed body or null. init must run
 * first to create the shared service. setAppKey and setLanguage fill the static fields that
 * buildBaseParams copies into every request; init does not set appKey itself. Each fetch method
 * builds a parameter map, executes the Call synchronously on the calling thread, and turns any
 * IOException or non-2xx response into null, so on Android it must run off the main thread.
 */
package com.lannovo.api.client;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.lannovo.api.ApiProvider;
import com.lannovo.api.ApiService;
import com.lannovo.bean.DataResult;
import com.lannovo.bean.PageDataResult;
import com.lannovo.bean.SortResult;
import com.lannovo.bean.UploadResult;
import com.alvaza.PECore;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Part;

/**
 * 素材api调用入口。
 */
public class ApiClient {

    private static String appKey;
    private static ApiService service;
    private static String language;

    public static String getAppKey() {
        return appKey;
    }

    /**
     * 获取指定分类下的文件数据列表。
     *
     * @return response list
     */
    @Nullable
    public static DataResult fetchData(String videoType, String category) {

        try {
            Map<String, String> params = buildCategoryParams(videoType, category);
            Response<DataResult> response = service.getData(params).execute();
            // A non-2xx status yields null, and body() can itself be null on success, so callers
            // must null-check either way.
            return response.isSuccessful() ? response.body() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取指定分类下的文件数据（带分页）列表。
     *
     * @param videoType 素材类型
     * @param category  素材分类标记
     * @param page      指定要请求的页数，1 表示第 1 页
     * @return response list
     */
    @Nullable
    public static PageDataResult fetchPage(String videoType, String category, @IntRange(from = 1) int page) {

        try {
            Map<String, String> params = buildCategoryParams(videoType, category);
            // For page 2 the map holds type, appkey, os, ver, lang and category, plus
            // pagination=true and page=2.
            params.put("pagination", "true");
            params.put("page", Integer.toString(page));
            Response<PageDataResult> response = service.listPagedFiles(params).execute();
            return response.isSuccessful() ? response.body() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 构建分类下的其他请求参数。
     */
    private static Map<String, String> buildCategoryParams(String videoType, String category) {
        // Category requests add only the category key on top of the base parameters.
        Map<String, String> params = buildBaseParams(videoType);
        params.put("category", category);
        return params;
    }

    @Nullable
    public static SortResult fetchSort(String type) {
        try {
            // The sort list is requested with the base parameters only, keyed by the given type.
            Map<String, String> params = buildBaseParams(type);
            Response<SortResult> response = service.getSort(params).execute();
            return response.isSuccessful() ? response.body() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A fresh map is built for each call, so callers can add keys without affecting other
     * requests. appkey and lang are read at call time, so a later setAppKey or setLanguage applies
     * to the next request.
     */
    private static Map<String, String> buildBaseParams(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("appkey", appKey);
        params.put("os", "android");
        // The version code becomes decimal text through string concatenation; for example, 42
        // gives "42".
        params.put("ver", PECore.getVersionCode() + "");
        params.put("lang", language);
        return params;
    }

    /**
     * 初始化调用客户端。
     *
     * @param appKey appKey
     */
    public static void init(String appKey) {
        // ApiProvider must be initialised before getInstance creates the service proxy. Calling a
        // fetch method before init dereferences a null service, and that is not caught, because
        // only IOException is handled.
        ApiProvider.init(appKey);
        service = ApiProvider.getInstance().createService(ApiService.class);
    }


    /**
     * 获取搜索结果列表（带分页）。
     *
     * @param videoType 指定素材类型
     * @param keyword   搜索关键字
     * @param page      搜索指定页，1表示第1页
     * @return response list
     */
    @Nullable
    public static PageDataResult searchPage(String videoType, String keyword, @IntRange(from = 1) int page) {
        try {
            Map<String, String> params = buildBaseParams(videoType);
            // Search carries no category key, only the type, the search keyword and the paging
            // fields.
            params.put("search", keyword);
            params.put("pagination", "true");
            params.put("page", Integer.toString(page));
            Response<PageDataResult> response = service.listPagedFiles(params).execute();
            return response.isSuccessful() ? response.body() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置 appKey。
     *
     * @param appKey appKey
     */
    public static void setAppKey(String appKey) {
        ApiClient.appKey = appKey;
    }

    /**
     * 设置语言。
     *
     * @param language 语言
     */
    public static void setLanguage(String language) {
        ApiClient.language = language;
    }


    /**
     * 上传 ugc 数据。
     *
     * @param parts 参数列表。
     * @return result
     */
    @Nullable
    public static UploadResult uploadUgc(@Part List<MultipartBody.Part> parts
            , @Part MultipartBody.Part cover
            , @Part MultipartBody.Part video) {
        try {
            // The parts are passed through unchanged; the caller builds each multipart part and
            // its name.
            final Response<UploadResult> uploadResultResponse = service.createUgc(parts, cover, video).execute();
            return uploadResultResponse.isSuccessful()
                    ? uploadResultResponse.body() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
