/*
 * Uploads a local template folder to the server as a multipart request and reports the outcome to
 * a listener. uploadTemplateFile checks the input, context, network and cover file, builds
 * file.zip in the template folder if it is not there yet, then calls upload. upload adds the
 * metadata form fields and two streaming file parts, then waits for ApiClient.uploadUgc to return.
 * While either file part is written, the request body reports percentages through onProgress. A
 * result code of 0 leads to onSuccess; any other outcome leads to onFailed. No exception thrown by
 * the zip step reaches the caller.
 */
package com.lannovo.uisdk.bean.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.api.client.ApiClient;
import com.lannovo.bean.UploadResult;
import com.lannovo.image2.PathUtils;
import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.bean.template.bean.TemplateBase;
import com.alvaza.PECore;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadModel {
    private static final String KEY_APP_KEY = "appkey";
    private static final String KEY_NAME = "name";
    private static final String KEY_DESC = "desc";
    private static final String KEY_PICTURE_NEED = "picture_need";
    private static final String KEY_VIDEO_NEED = "video_need";
    private static final String KEY_TEXT_NEED = "text_need";
    private static final String KEY_VERSION = "version";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TYPE_ID = "type_id";
    private static final String KEY_TYPE_NAME = "type_name";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String TAG = "UploadModel";
    private static final String KEY_COVER = "cover";

    private static final String KEY_FILE = "file";

    private static final String KEY_DATA = "data";

    private static final String KEY_VIDEO = "video";
    /**
     * The COVER, VIDEO and ZIP_NAME names serve both as multipart file names and as extra
     * arguments to FileUtils.zip.
     */
    public static final String CONFIG = "config.json";
    public static final String COVER = "cover.jpg";

    public static final String VIDEO = "video.mp4";
    public static final String ZIP_NAME = "file.zip";
    private final OnTemplateUploadListener mListener;
    private final Context mContext;

    /**
     * onProgress can fire many times per file, once per chunk written, and onFailed can get an
     * empty message when the server gives no result.
     */
    public interface OnTemplateUploadListener {
        void onFailed(String msg);

        void onProgress(String msg);

        void onSuccess();
    }

    public UploadModel(Context context, OnTemplateUploadListener listener) {
        mListener = listener;
        mContext = context;
    }

    /**
     * The body streams the file in chunks of up to 2048 bytes so that progress can be reported
     * during the write. Its length is the file length, read again on each contentLength call. An
     * exception during the write is printed and not rethrown, and the source is closed in every
     * case.
     */
    private RequestBody createCustomRequestBody(final File file, final String title, final OnTemplateUploadListener listener) {
        return new RequestBody() {

            @Override
            public long contentLength() {
                return file.length();//返回文件总长度
            }

            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public void writeTo(BufferedSink sink) {
                Source source = null;

                try {
                    source = Okio.source(file);

                    Buffer buf = new Buffer();
                    long remaining = contentLength();//总字节长度
                    long read;
                    // 分块写入，以便回调上传进度
                    while ((read = source.read(buf, 2048)) != -1) {
                        sink.write(buf, read);
                        remaining -= read;
                        // Each chunk adds the bytes sent so far as a percentage after the title:
                        // after the first 2048 bytes of a 10240-byte file the text ends in "20.0
                        // %".
                        String value = String.format(Locale.CHINA, "%s%.1f %%", title,
                                (float) (contentLength() - remaining) * 100 / contentLength());
                        if (listener != null) {
                            listener.onProgress(value);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (source != null) {
                        try {
                            source.close();
                        } catch (Exception ignored) {
                        }
                    }
                }

            }
        };
    }

    private MultipartBody.Part createFormData(String key, String value) {
        return MultipartBody.Part.createFormData(key, value);
    }

    /**
     * Both callbacks do nothing when no listener was given.
     */
    private void onFailed(String msg) {
        if (mListener != null) {
            mListener.onFailed(msg);
        }
    }

    private void onSuccess() {
        if (mListener != null)
            mListener.onSuccess();
    }

    /**
     * Every field is sent as text form data. The type is fixed to "templateApiImage" and the
     * version is the PECore version code. The zip and the cover are sent as separate streaming
     * parts, each with its own progress title.
     */
    private void upload(TemplateBase base, String typeName, String zipPath,
                        String coverPath, int pictureNeed, int textNeed, int videoNeed) {
        List<MultipartBody.Part> args = new ArrayList<>();
        args.add(createFormData(KEY_APP_KEY, ApiClient.getAppKey()));
        args.add(createFormData(KEY_NAME, base.mName));
        args.add(createFormData(KEY_DESC, base.mDescription));
        args.add(createFormData(KEY_PICTURE_NEED, String.valueOf(pictureNeed)));
        args.add(createFormData(KEY_VIDEO_NEED, String.valueOf(videoNeed)));
        args.add(createFormData(KEY_TEXT_NEED, String.valueOf(textNeed)));
        args.add(createFormData(KEY_VERSION, String.valueOf(PECore.getVersionCode())));
        args.add(createFormData(KEY_TYPE, "templateApiImage"));
        args.add(createFormData(KEY_TYPE_NAME, typeName));
        args.add(createFormData(KEY_WIDTH, String.valueOf(base.mWidth)));
        args.add(createFormData(KEY_HEIGHT, String.valueOf(base.mHeight)));

        MultipartBody.Part file = MultipartBody.Part
                .createFormData(KEY_FILE, ZIP_NAME, createCustomRequestBody(new File(zipPath),
                        mContext.getString(StringRes2.uploadFileTitle), mListener));
        MultipartBody.Part cover = MultipartBody.Part
                .createFormData(KEY_COVER, COVER, createCustomRequestBody(new File(coverPath),
                        mContext.getString(StringRes2.uploadCoverTitle), mListener));


        UploadResult uploadResult = ApiClient.uploadUgc(args, file, cover);
        // A null result is reported with an empty message, and a non-zero code is reported with
        // the server's message.
        if (uploadResult != null) {
            if (uploadResult.getCode() == 0) {
                onSuccess();
            } else
                onFailed(uploadResult.getMsg());
        } else
            onFailed("");
    }

    /**
     * The checks stop at the first failure and report it through onFailed. A missing context gets
     * the same "info null" message as a missing info or path.
     */
    public void uploadTemplateFile(TemplateInfo mInfo, String typeName) {
        if (mInfo == null || TextUtils.isEmpty(mInfo.getPath())) {
            onFailed("info null");
            return;
        }
        if (mContext == null) {
            onFailed("info null");
            return;
        }
        // A network check result of 0 is treated as no connection.
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            onFailed(mContext.getString(StringRes2.networkUnavailable));
            return;
        }

        TemplateBase base = mInfo.getBase();
        int pictureNeed = base.mPictureNeed;
        int videoNeed = base.mVideoNeed;
        // When both media counts are zero, getReplace(true) runs first, and the counts are then
        // read again from the same base object. The text count is read from base later, at the
        // upload call.
        if (pictureNeed == 0 && videoNeed == 0) {
            mInfo.getReplace(true);
            pictureNeed = base.mPictureNeed;
            videoNeed = base.mVideoNeed;
        }

        Log.e(TAG, "uploadTemplateFile: " + base);
        String coverPath = base.getCoverPath(mInfo.getPath());

        // The cover is checked before any zipping, so a missing cover never leaves a new zip
        // behind.
        if (!FileUtils.isExist(coverPath)) {
            onFailed("cover does not exist");
            return;
        }

        String zipPath = PathUtils.joinPath(mInfo.getPath(), ZIP_NAME);
        if (TextUtils.isEmpty(zipPath)) {
            onFailed("unknown error");
            return;
        }
        Log.e(TAG, "uploadTemplateFile: " + zipPath);

        // An existing file.zip is reused as is; it is rebuilt only when absent.
        if (!FileUtils.isExist(zipPath)) {
            try {
                FileUtils.zip(mInfo.getPath(),
                        zipPath, ".nomedia", ZIP_NAME, COVER, VIDEO);
            } catch (Exception e) {
                onFailed("zip error " + e.getMessage());
                return;
            }
        }

        // Checked again because the zip call can return without throwing yet without creating the
        // file.
        if (!FileUtils.isExist(zipPath)) {
            onFailed("file does not exist");
            return;
        }

        upload(base, typeName, zipPath, coverPath, pictureNeed, base.mTextNeed, videoNeed);
    }
}
