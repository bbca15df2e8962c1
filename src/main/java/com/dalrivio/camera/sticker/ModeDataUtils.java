package com.dalrivio.camera.sticker;

import com.dalrivio.camera.entry.CameraManager;
import com.lannovo.api.ChangeLanguageHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the material service for the sorts of a material type, or the items of one sort, with the
 * same form the camera's filter lists send. Blocking: call it off the main thread.
 */
public class ModeDataUtils {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    /** The sorts of the type; the answer's text, or null when the service can't be reached. */
    public static String getModeData(String url, String type) {
        return post(url, form(type));
    }

    /** The items of the sort typeId; the answer's text, or null when the service can't be reached. */
    public static String getModeData(String url, String type, String typeId) {
        return post(url, form(type).add("category", typeId));
    }

    private static FormBody.Builder form(String type) {
        return new FormBody.Builder()
                .add("appkey", CameraManager.INSTANCE.getAppKey())
                .add("ver", CameraManager.INSTANCE.getSdkVersion())
                .add("os", "android")
                .add("lang", ChangeLanguageHelper.isZh(CameraManager.INSTANCE.getContext()) ? "cn" : "en")
                .add("type", type);
    }

    private static String post(String url, FormBody.Builder form) {
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
