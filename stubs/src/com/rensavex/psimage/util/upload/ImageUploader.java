/*
 * Stand-in for the app's image uploader, which puts pictures into the cloud storage of the app's
 * backend (not available here): it posts each file to the local stand-in server (upload/image) and
 * hands back the addresses it answers, or null when an upload fails.
 */
package com.rensavex.psimage.util.upload;

import android.os.Handler;
import android.os.Looper;

import com.rensavex.psimage.App;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImageUploader {
    private static final ImageUploader INSTANCE = new ImageUploader();
    private final OkHttpClient client = new OkHttpClient();

    public static ImageUploader getInstance() {
        return INSTANCE;
    }

    /** Uploads the files in turn, off the main thread; the callback runs on the main thread. */
    public void uploadImages(List<String> paths, UploadCallback<List<String>> callback) {
        final String server = App.getContext().getServerUrl();
        final List<String> files = new ArrayList<>(paths);
        new Thread(() -> {
            List<String> urls = new ArrayList<>();
            try {
                for (String path : files) {
                    File file = new File(path);
                    Request request = new Request.Builder()
                            .url(server + "upload/image?name=" + file.getName())
                            .post(RequestBody.create(file, MediaType.get("application/octet-stream")))
                            .build();
                    try (Response response = client.newCall(request).execute()) {
                        if (!response.isSuccessful() || response.body() == null) {
                            throw new IOException("upload failed: " + response.code());
                        }
                        urls.add(response.body().string().trim());
                    }
                }
            } catch (IOException e) {
                urls = null;
            }
            final List<String> result = urls;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }, "image-upload").start();
    }
}
