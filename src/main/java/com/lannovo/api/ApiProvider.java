/*
 * Keeps one process-wide Retrofit with 30-second connect and read timeouts and a Gson converter.
 * init creates it, and getInstance hands it out but throws until init has run.
 */
package com.lannovo.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the material server's services (ApiService) on the server address set with setBaseUrl
 * (the app's base-address setting).
 */
public final class ApiProvider {
    private static ApiProvider instance;
    /**
     * Read only in the constructor, so a setBaseUrl after init changes nothing until init is
     * called again.
     */
    private static String baseUrl = "";

    private final String appKey;
    private final Retrofit retrofit;

    private ApiProvider(String appKey) {
        this.appKey = appKey;
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /** The server address, ending in '/'; set before init. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void init(String appKey) {
        // Each call replaces the instance, while services made earlier keep the old Retrofit's
        // address.
        instance = new ApiProvider(appKey);
    }

    public static ApiProvider getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ApiProvider.init was not called");
        }
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }

    public <T> T createService(Class<T> service) {
        // Retrofit builds an implementation of the interface from its annotations, with calls
        // resolved against the base address stored at init.
        return retrofit.create(service);
    }
}
