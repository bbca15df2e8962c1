/*
 * Sends a local image to a remote image-processing REST service and reports the parsed
 * BaiduApiModel through a BaiduApiCallback. Each public operation first gets an access token from
 * getToken, then passes the endpoint, token, image path, size limits and extra parameters to
 * request. getToken reuses a token cached in SharedPreferences until ten seconds before its stored
 * expiry; otherwise it fetches a new one with client credentials. request compresses and
 * Base64-encodes the image on an io thread, then posts it. It reports success or a readable error
 * on the main thread. A service error clears the cached token, and each new request disposes the
 * encode stage of any earlier one still running.
 */
package com.rensavex.psimage.baidu;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.rensavex.psimage.App;
import com.rensavex.psimage.baidu.entity.BaiduApiCode;
import com.rensavex.psimage.baidu.entity.BaiduApiModel;
import com.rensavex.psimage.util.FileUtils;
import com.rensavex.psimage.util.ImageUtils;
import com.rensavex.psimage.util.SharedPreferencesUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.ResourceObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import rxhttp.wrapper.param.RxHttpJsonParam;

public class BaiduApi {

    private static final String API_TOKEN_URL = "oauth/2.0/token";
    /**
     * Sent as client_id and client_secret in the token request.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * 黑白图片上色
     */
    private static final String API_COLOURIZE = "rest/2.0/image-process/v1/colourize";
    /**
     * 图像去噪
     */
    private static final String API_DENOISE = "rest/2.0/image-process/v1/denoise";
    /**
     * 动漫人物
     */
    private static final String API_SELFIE_ANIME = "rest/2.0/image-process/v1/selfie_anime";
    /**
     * 图像去雾
     */
    private static final String API_DEHAZE = "rest/2.0/image-process/v1/dehaze";
    /**
     * 图像清晰度增强
     */
    private static final String API_IMAGE_DEFINITION_ENHANCE = "rest/2.0/image-process/v1/image_definition_enhance";
    /**
     * 图像色彩增强
     */
    private static final String API_COLOR_ENHANCE = "rest/2.0/image-process/v1/color_enhance";
    /**
     * 图像风格转换
     */
    private static final String API_STYLE_TRANS = "rest/2.0/image-process/v1/style_trans";
    /**
     * 图像 AI 擦除
     */
    private static final String API_INPAINTING = "rest/2.0/image-process/v1/inpainting";

    /**
     * Preference file and keys for the cached token. The expiry is stored as absolute epoch
     * milliseconds.
     */
    private static final String SP_NAME = "BaiduAiToken";
    private static final String SP_ACCESS_TOKEN = "access_token";
    private static final String SP_EXPIRATION_TIME = "expiration_time";

    /**
     * Held weakly, so the helper can be collected; getSpUtils recreates it on demand.
     */
    private static WeakReference<SharedPreferencesUtils> mSpUtils = new WeakReference<>(null);

    /**
     * Holds only the encode-stage subscription of the latest request and is cleared at the start
     * of each request.
     */
    private static final CompositeDisposable COMPOSITE_DISPOSABLE = new CompositeDisposable();

    /**
     * Like the other operations, gets a token and then calls request with side limits of 10 and
     * 5000 px and a budget of 10 MiB for the Base64 text. A token failure is reported with a fixed
     * message, and the token's own errMsg is dropped.
     */
    public static void colourize(final String path, final BaiduApiCallback<BaiduApiModel> callback) {
        getToken(new BaiduApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> params = new HashMap<>();
                request(API_COLOURIZE, result, path, 10, 5000, 10 * 1024 * 1024, params, callback);
            }

            @Override
            public void onFail(String errMsg) {
                callback.onFail("request AccessToken error");
            }
        });
    }

    public static void denoise(final String path, final int option, final BaiduApiCallback<BaiduApiModel> callback) {
        getToken(new BaiduApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> params = new HashMap<>();
                // Sent as an extra field named option next to image and the token.
                params.put("option", option);
                request(API_DENOISE, result, path, 10, 5000, 10 * 1024 * 1024, params, callback);
            }

            @Override
            public void onFail(String errMsg) {
                callback.onFail("request AccessToken error");
            }
        });
    }

    public static void selfieAnime(final String path, final BaiduApiCallback<BaiduApiModel> callback) {
        getToken(new BaiduApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> params = new HashMap<>();
                request(API_SELFIE_ANIME, result, path, 10, 5000, 10 * 1024 * 1024, params, callback);
            }

            @Override
            public void onFail(String errMsg) {
                callback.onFail("request AccessToken error");
            }
        });
    }

    public static void dehaze(final String path, final BaiduApiCallback<BaiduApiModel> callback) {
        getToken(new BaiduApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> params = new HashMap<>();
                request(API_DEHAZE, result, path, 10, 5000, 10 * 1024 * 1024, params, callback);
            }

            @Override
            public void onFail(String errMsg) {
                callback.onFail("request AccessToken error");
            }
        });
    }

    public static void imageDefinitionEnhance(final String path, final BaiduApiCallback<BaiduApiModel> callback) {
        getToken(new BaiduApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> params = new HashMap<>();
                request(API_IMAGE_DEFINITION_ENHANCE, result, path, 10, 5000, 10 * 1024 * 1024, params, callback);
            }

            @Override
            public void onFail(String errMsg) {
                callback.onFail("request AccessToken error");
            }
        });
    }

    public static void colorEnhance(final String path, final BaiduApiCallback<BaiduApiModel> callback) {
        getToken(new BaiduApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> params = new HashMap<>();
                request(API_COLOR_ENHANCE, result, path, 10, 5000, 10 * 1024 * 1024, params, callback);
            }

            @Override
            public void onFail(String errMsg) {
                callback.onFail("request AccessToken error");
            }
        });
    }

    public static void styleTrans(final String path, final String option, final BaiduApiCallback<BaiduApiModel> callback) {
        getToken(new BaiduApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> params = new HashMap<>();
                params.put("option", option);
                request(API_STYLE_TRANS, result, path, 10, 5000, 10 * 1024 * 1024, params, callback);
            }

            @Override
            public void onFail(String errMsg) {
                callback.onFail("request AccessToken error");
            }
        });
    }

    public static void inpainting(final String path, final List<Object> rectangle, final BaiduApiCallback<BaiduApiModel> callback) {
        getToken(new BaiduApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> params = new HashMap<>();
                params.put("rectangle", rectangle);
                // Unlike the other operations, the longest side is capped at 2000 px. The
                // rectangle list goes out as a JSON field.
                request(API_INPAINTING, result, path, 10, 2000, 10 * 1024 * 1024, params, callback);
            }

            @Override
            public void onFail(String errMsg) {
                callback.onFail("request AccessToken error");
            }
        });
    }

    /**
     * When a cached token is valid, the callback runs at once on the caller's thread. Otherwise it
     * runs later, on the main thread, after the network reply.
     */
    private static void getToken(BaiduApiCallback<String> callback) {
        String localToken = getLocalToken();
        if (!TextUtils.isEmpty(localToken)) {
            callback.onSuccess(localToken);
            return;
        }

        RxHttp.get(API_TOKEN_URL)
                .add("grant_type", "client_credentials")
                .add("client_id", API_KEY)
                .add("client_secret", SECRET_KEY)
                .asString()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // expires_in is in seconds. For example, 2592000 is stored as now +
                            // 2,592,000,000 ms, computed in long arithmetic.
                            long expiresIn = jsonObject.getLong("expires_in");
                            String accessToken = jsonObject.getString("access_token");

                            SharedPreferencesUtils spUtils = getSpUtils();
                            spUtils.putValue(SP_EXPIRATION_TIME, System.currentTimeMillis() + expiresIn * 1000);
                            spUtils.putValue(SP_ACCESS_TOKEN, accessToken);

                            callback.onSuccess(accessToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A body that is not JSON or lacks either field ends up here.
                            callback.onFail("accessToken is null");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onFail("request accessToken error");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private static String getLocalToken() {
        SharedPreferencesUtils spUtils = getSpUtils();
        // With nothing stored, the default is "now", so the difference is at most 0 and no token
        // is returned. A token needs more than 10 s left: an expiry 9000 ms away counts as
        // expired.
        long effectiveTime = spUtils.getValue(SP_EXPIRATION_TIME, System.currentTimeMillis());
        if (effectiveTime - System.currentTimeMillis() > 10 * 1000) {
            return spUtils.getValue(SP_ACCESS_TOKEN, "");
        }
        return "";
    }

    private static void clearLocalToken() {
        SharedPreferencesUtils spUtils = getSpUtils();
        // An expiry of 0 makes getLocalToken treat the token as expired, forcing a fresh fetch.
        spUtils.putValue(SP_EXPIRATION_TIME, 0L);
        spUtils.putValue(SP_ACCESS_TOKEN, "");
    }

    private static SharedPreferencesUtils getSpUtils() {
        // Recreates the helper when the weak reference has been cleared.
        SharedPreferencesUtils spUtils = mSpUtils.get();
        if (spUtils == null) {
            spUtils = new SharedPreferencesUtils(App.getContext(), SP_NAME);
            mSpUtils = new WeakReference<>(spUtils);
        }
        return spUtils;
    }

    /**
     * minPx and maxPx bound the image's sides and maxByte bounds the estimated Base64 size. With a
     * null callback nothing is done at all.
     */
    private static void request(String url, String accessToken, String path, long minPx, long maxPx, long maxByte, Map<String, Object> params, final BaiduApiCallback<BaiduApiModel> callback) {
        if (callback == null) {
            return;
        }
        // Disposes the previous request's encode stage, so its callback no longer fires if it has
        // not reached the upload yet.
        COMPOSITE_DISPOSABLE.clear();
        Disposable disposable = Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    // Runs on the io thread. An exception from compress or the file read reaches
                    // the error consumer below and is reported as an image error.
                    String compressedPath = compress(path, minPx, maxPx, maxByte);
                    byte[] fileByBytes = FileUtils.readFileByBytes(compressedPath);
                    // A missing or empty file becomes an empty string, which the main-thread
                    // consumer turns into onFail.
                    if (fileByBytes == null || fileByBytes.length == 0) {
                        emitter.onNext("");
                    } else {
                        emitter.onNext(Base64Util.encode(fileByBytes));
                    }
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (TextUtils.isEmpty(s)) {
                        callback.onFail("请检查图片是否有误");
                    } else {
                        ResourceObserver<BaiduApiModel> baiduApiModelResourceObserver = new ResourceObserver<BaiduApiModel>() {
                            @Override
                            public void onNext(BaiduApiModel model) {
                                // Any one of the three result fields being non-empty counts as
                                // success, since each endpoint fills a different one.
                                if (!TextUtils.isEmpty(model.foreground)
                                        || !TextUtils.isEmpty(model.image)
                                        || !TextUtils.isEmpty(model.result)) {
                                    // 请求成功
                                    callback.onSuccess(model);
                                } else {
                                    // 请求失败
                                    if (TextUtils.isEmpty(model.error_msg)) {
                                        callback.onFail("未知错误！");
                                    } else {
                                        // Any service error discards the cached token, so the next
                                        // call fetches a new one.
                                        clearLocalToken();
                                        // Maps the message to a friendlier text when one is known.
                                        // Otherwise it falls back to "code: message", and appends
                                        // log_id when it is non-zero.
                                        String errorMsg = BaiduApiCode.errorMsg(model.error_msg);
                                        if (TextUtils.isEmpty(errorMsg)) {
                                            errorMsg = model.error_code + ": " + model.error_msg;
                                        }
                                        if (model.log_id != 0) {
                                            errorMsg += "\nlog_id: " + model.log_id;
                                        }
                                        callback.onFail(errorMsg);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Network and parse failures are passed on using only the
                                // exception message.
                                callback.onFail(e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        };
                        // Inpainting sends a JSON body with the token in the query string. The
                        // other endpoints send a form with the token as a field.
                        if (API_INPAINTING.equals(url)) {
                            RxHttpJsonParam post = RxHttp.postJson(url + "?access_token=" + accessToken)
                                    .add("image", s);
                            for (String key : params.keySet()) {
                                post.add(key, params.get(key));
                            }
                            post.asClass(BaiduApiModel.class)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(baiduApiModelResourceObserver);
                        } else {
                            RxHttpFormParam post = RxHttp.postForm(url)
                                    .add("access_token", accessToken)
                                    .add("image", s);
                            for (String key : params.keySet()) {
                                post.add(key, params.get(key));
                            }
                            post.asClass(BaiduApiModel.class)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(baiduApiModelResourceObserver);
                        }
                    }
                }, throwable -> callback.onFail("请检查图片是否有误"));
        // clear() leaves the container usable, so this is false unless dispose() was called on it.
        // The new subscription is added so the next request can cancel it.
        if (!COMPOSITE_DISPOSABLE.isDisposed()) {
            COMPOSITE_DISPOSABLE.add(disposable);
        }
    }


    /**
     * Returns the path to upload: the original path when nothing changed, otherwise a JPEG in the
     * cache temp directory. Steps run in this order: upscale small images, downscale large ones,
     * then up to 5 quality re-encodes, then up to 5 shrink passes.
     */
    private static String compress(String path, long minPx, long maxPx, long maxByte) {
        String tmpPath = path;

        Bitmap bitmap = ImageUtils.loadLocalImage(path);
        if (bitmap.getWidth() < minPx || bitmap.getHeight() < minPx) {
            // Scales by the shorter side: 8x20 with minPx 10 gives scale 1.25, so 10x25.
            float scale = minPx * 1.0f / Math.min(bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            tmpPath = ImageUtils.saveBitmapJPG(bitmap, App.getContext().getCacheTempPath());
        }

        if (bitmap.getWidth() > maxPx || bitmap.getHeight() > maxPx) {
            // Scales by the longer side: 6000x3000 with maxPx 5000 gives about 0.833, so
            // 5000x2500.
            float scale = maxPx * 1.0f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Deletes only intermediate temp files, never the caller's original.
            if (!tmpPath.equals(path)) {
                FileUtils.deleteFile(tmpPath);
            }
            tmpPath = ImageUtils.saveBitmapJPG(bitmap, App.getContext().getCacheTempPath());
        }

        long fileLength = FileUtils.getFileSize(tmpPath);
        int qualityCount = 0;
        int sizeCount = 0;
        try {
            // 压缩图片质量
            while (fileLength / 3 * 4 > maxByte && qualityCount < 5) {
                if (!tmpPath.equals(path)) {
                    FileUtils.deleteFile(tmpPath);
                }
                tmpPath = App.getContext().getCacheTempPath() + "/" + ImageUtils.getJpgName();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Each pass encodes at quality 80. The bitmap is then reloaded from the written
                // file, so the next pass re-encodes the decoded JPEG.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                FileOutputStream fos = new FileOutputStream(tmpPath);
                try {
                    fos.write(baos.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }

                fileLength = FileUtils.getFileSize(tmpPath);
                bitmap = ImageUtils.loadLocalImage(tmpPath);
                qualityCount++;

                System.out.println("compress quality: " + qualityCount + ", fileLength: " + fileLength);
            }
            // 压缩图片尺寸
            while (fileLength / 3 * 4 > maxByte && sizeCount < 5) {
                if (!tmpPath.equals(path)) {
                    FileUtils.deleteFile(tmpPath);
                }
                Matrix matrix = new Matrix();
                matrix.postScale(0.9f, 0.9f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                tmpPath = ImageUtils.saveBitmapJPG(bitmap, App.getContext().getCacheTempPath());
                fileLength = FileUtils.getFileSize(tmpPath);
                bitmap = ImageUtils.loadLocalImage(tmpPath);
                sizeCount++;

                System.out.println("compress size: " + sizeCount + ", fileLength: " + fileLength);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapped as unchecked so it can leave the emitter lambda; it reaches request's error
            // consumer.
            throw new RuntimeException(e);
        }

        // The file may still exceed maxByte after all ten passes; it is returned anyway.
        return tmpPath;
    }
}
