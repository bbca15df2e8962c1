/*
 * Uploads a local image-editing draft to the server. uploadBackup looks up the stored draft and
 * builds a TemplateInfo for it. On a pool thread it writes the template to disk, zips the
 * directory and sends the zip and cover as a multipart request. That request creates a new cloud
 * draft, or updates the existing one when the draft already has a cloud id. Results and byte
 * progress reach OnUploadListener through a Handler. The progress counters are instance state that
 * createFile resets for each upload.
 */
package com.lannovo.uisdk.draft;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.api.IVirtualImageInfo;
import com.lannovo.api.SdkEntry;
import com.lannovo.bean.DraftCreateResult;
import com.lannovo.bean.DraftUpdateResult;
import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.net.repository.PENetworkRepository;
import com.lannovo.template.R;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.bean.template.bean.TemplateBase;
import com.lannovo.uisdk.edit.DraftManager;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaType;
import com.alvaza.models.PEImageObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class BackupDraftHandler {
    private static final String TAG = "BackupDraftHandler";
    /**
     * Form field names sent with every create or update request.
     */
    private static final String KEY_APP_KEY = "appkey";
    private static final String KEY_UUID = "uuid";
    // 草稿创建
    private static final String KEY_TYPE = "type";//图片编辑类型固定为image_edit
    private static final String KEY_DURATION = "duration";
    private static final String KEY_NAME = "title";
    // 草稿修改
    private static final String KEY_UBID = "ubid";

    private static final String VALUE_TYPE = "image_edit";
    public static final String ZIP_NAME = "file.zip"; //压缩zip的名字
    private static final String KEY_FILE = "file";
    private static final String KEY_COVER = "cover";
    /**
     * Passed to every listener callback to say whether a create or an update succeeded or failed.
     */
    public static final int STATUE_CREATE = 0;
    public static final int STATUE_UPDATE = 1;
    private final Handler mHandler;

    /**
     * Sum of the zip and cover sizes, used as the denominator of progress across both parts.
     */
    private long mTotalSize;
    private long mCurrentSize;
    private final Context mContext;

    private final OnUploadListener listener;

    public BackupDraftHandler(Context context, OnUploadListener listener) {
        mContext = context;
        this.listener = listener;
        // The Handler binds to the Looper of the thread that builds this object, so every listener
        // callback runs on that thread.
        mHandler = new Handler(msg -> false);
    }

    public void uploadBackup(Context context, IVirtualImageInfo imageInfo) {
        if (imageInfo == null) {
            onFailed(STATUE_CREATE, "draft none");
            return;
        }
        // Returns true only when no network is found, and it has already reported the failure.
        if (judgment(STATUE_CREATE)) {
            return;
        }

        VirtualIImageInfo infoImp = DraftManager.getInstance().queryOne(imageInfo.getId());
        if (infoImp == null) {
            onFailed(STATUE_CREATE, "draft none");
            return;
        }
        // Built on the calling thread, which also creates the local download directory.
        TemplateInfo templateInfo = getTemplateInfo(context, infoImp);
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            String writeStatue;

            @Override
            public void onBackground() {
                //生成草稿文件
                writeStatue = templateInfo.writeInfo();
                Log.e(TAG, "onBackground: " + writeStatue);
                if (TextUtils.isEmpty(writeStatue)) {
                    String cover = infoImp.getCover();
                    // A remote cover is replaced with a local one, because createFile requires the
                    // cover to exist as a file.
                    if (cover.startsWith("http")) {
                        //避免作品下载过来,封面需要更新
                        infoImp.forceSetCover();
                        cover = infoImp.getCover();
                    }
                    // Runs on the pool thread and makes the network call synchronously, reporting
                    // its own results.
                    createFile(templateInfo, cover, imageInfo.getCloudId());
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Reports only the write failure; createFile handles all later outcomes.
                if (!TextUtils.isEmpty(writeStatue)) {
                    onFailed(STATUE_CREATE, writeStatue);
                }
            }
        });
    }

    //判断当前网络是否可用
    private boolean judgment(int statue) {
        // A null context skips the check and counts the network as available.
        if (mContext == null) {
            return false;
        }
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            onFailed(statue, mContext.getString(R.string.common_check_network));
            return true;
        }
        return false;
    }

    private void createFile(TemplateInfo templateInfo, String imagePath, String cloudId) {
        // An empty cloud id means a new draft is created; otherwise the existing one is updated
        // under that id.
        boolean isCreate = TextUtils.isEmpty(cloudId);
        TemplateBase base = templateInfo.getBase();
        if (!FileUtils.isExist(imagePath)) {
            onFailed(isCreate ? STATUE_CREATE : STATUE_UPDATE, "cover does not exist");
            return;
        }
        String path = PathUtils.getFilePath(templateInfo.getPath(), ZIP_NAME);
        if (TextUtils.isEmpty(path)) {
            onFailed(isCreate ? STATUE_CREATE : STATUE_UPDATE, "unknown error");
            return;
        }
        // An existing zip is reused as it is. The zip leaves out .nomedia, itself, cover.jpg and
        // video.mp4.
        if (!FileUtils.isExist(path)) {
            try {
                FileUtils.zip(templateInfo.getPath(), path, ".nomedia", "file.zip",
                        "cover.jpg",
                        "video.mp4");
            } catch (Exception e) {
                onFailed(isCreate ? STATUE_CREATE : STATUE_UPDATE, "zip error " + e.getMessage());
                return;
            }
        }
        if (!FileUtils.isExist(path)) {
            onFailed(isCreate ? STATUE_CREATE : STATUE_UPDATE, "file does not exist");
            return;
        }
        File file = new File(path);
        File cover = new File(imagePath);
        mTotalSize = file.length() + cover.length();
        mCurrentSize = 0L;
        List<MultipartBody.Part> parameterMap = new ArrayList<>();
        // 必要的请求参数
        parameterMap.add(createFormData(KEY_UUID, SdkEntry.getSdkService().getUIConfig().uuId));
        parameterMap.add(createFormData(KEY_APP_KEY, PENetworkRepository.getAppkey()));
        parameterMap.add(createFormData(KEY_TYPE, VALUE_TYPE));
        parameterMap.add(createFormData(KEY_DURATION, String.valueOf(0)));
        parameterMap.add(createFormData(KEY_NAME, base.mName));

        // Both parts stream through createCustomRequestBody, so each write to the zip and to the
        // cover counts toward progress.
        MultipartBody.Part part = MultipartBody.Part.createFormData(KEY_FILE, ZIP_NAME, createCustomRequestBody(new File(path)));
        MultipartBody.Part coverPart = MultipartBody.Part.createFormData(KEY_COVER, "cover.jpg",
                createCustomRequestBody(new File(imagePath)));
        if (isCreate) {
            DraftCreateResult result = PENetworkRepository.draftCreate(parameterMap, part, coverPart);
            if (result != null) {
                // Creation counts only with code 0 and a data body. The new ubid goes to the
                // listener as the cloud id.
                if (result.getCode() == 0 && result.getData() != null) {
                    onSuccess(STATUE_CREATE, result.getData().getUbid());
                } else {
                    onFailed(STATUE_CREATE, result.getCode(), result.getMsg());
                }
            } else {
                onFailed(STATUE_CREATE, "upload error");
            }
        } else {
            // The update request carries the existing cloud id as ubid in addition to the common
            // fields.
            parameterMap.add(createFormData(KEY_UBID, cloudId));
            DraftUpdateResult draftCreateResult = PENetworkRepository.draftUpdate(parameterMap, part, coverPart);
            if (draftCreateResult != null) {
                // An update needs only code 0; the listener gets the cloud id it already had.
                if (draftCreateResult.getCode() == 0) {
                    onSuccess(STATUE_UPDATE, cloudId);
                } else {
                    onFailed(STATUE_UPDATE, draftCreateResult.getCode(), draftCreateResult.getMsg());
                }
            } else {
                onFailed(STATUE_UPDATE, "upload error");
            }
        }
    }

    /**
     * Adds one ReplaceMedia per collage item, holding a copy of its image object. The item is
     * locked as an image or a video by media type; other types get no locking type.
     */
    private TemplateInfo getTemplateInfo(Context context, VirtualIImageInfo iImageInfo) {
        TemplateInfo templateInfo = new TemplateInfo(context, 1);
        templateInfo.setShortImage(iImageInfo);
        ArrayList<ReplaceMedia> replaceList = new ArrayList<>();
        List<CollageInfo> collageInfos = iImageInfo.getCollageInfos();
        if (collageInfos.size() > 0) {
            for (int i = 0; i < collageInfos.size(); i++) {
                CollageInfo collageInfo = collageInfos.get(i);
                PEImageObject animateScene = collageInfo.getImageObject();
                ReplaceMedia replaceMedia = new ReplaceMedia(collageInfo.identifier, ReplaceType.TypePip);
                replaceMedia.setCover(animateScene.getMediaPath());
                replaceMedia.setMediaObject(animateScene.copy());
                if (animateScene.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    replaceMedia.setLockingType(LockingType.LockingImage);
                } else if (animateScene.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    replaceMedia.setLockingType(LockingType.LockingVideo);
                }
                replaceList.add(replaceMedia);
            }
        }
        templateInfo.setReplaceList(replaceList);
        templateInfo.setDraft(true);
        TemplateBase templateBase = templateInfo.getBase();
        templateBase.mName = iImageInfo.getName();
        // The description holds the creation time as a decimal string.
        templateBase.mDescription = String.valueOf(iImageInfo.getCreateTime());
        if (iImageInfo.getPreviewWidth() > 0 && iImageInfo.getPreviewHeight() > 0) {
            templateBase.mWidth = iImageInfo.getPreviewWidth();
            templateBase.mHeight = iImageInfo.getPreviewHeight();
        } else {
            // With no preview size, the size comes from the proportion, falling back to the
            // original proportion when it is negative. The short side is 720: 1.5 gives 1080x720,
            // and 0.75 gives 720x960.
            float old = iImageInfo.getProportionValue();
            if (old < 0) {
                old = iImageInfo.getOriginalProportion();
            }
            // 以720为短边按比例计算宽高
            int w = 720;
            int h = 720;
            if (old > 1) {
                w = (int) (h * old);
            } else {
                h = (int) (w / old);
            }
            templateBase.mWidth = w;
            templateBase.mHeight = h;
        }
        // The directory name is the hash of update time plus name, so an unchanged draft maps to
        // the same directory and its earlier zip is reused.
        String dirPath = PathUtils.getDownloadPath(String.valueOf((iImageInfo.getUpdateTime() + iImageInfo.getName()).hashCode()));
        PathUtils.checkPath(new File(dirPath));
        templateInfo.setLocalPath(dirPath);
        return templateInfo;
    }

    private MultipartBody.Part createFormData(String key, String value) {
        return MultipartBody.Part.createFormData(key, value);
    }

    private void onFailed(int statue, String error) {
        // Local failures report code 0; server failures pass on the server's code.
        onFailed(statue, 0, error);
    }

    private void onFailed(int statue, int code, String msg) {
        // Posted to the Handler, so the listener runs on the Handler's thread, not the upload
        // thread.
        mHandler.post(() -> {
            if (listener != null) {
                listener.onUploadFail(statue, code, msg);
            }
        });
    }

    private void onSuccess(int statue, String cloudId) {
        mHandler.post(() -> {
            if (listener != null) {
                listener.onUploadSuccess(statue, cloudId);
            }
        });
    }

    private void onProgress(long readSize) {
        mCurrentSize += readSize;
        // The clamp keeps progress at or below 1: with a total of 10000 and five 2048-byte reads
        // (10240), it reports 1.0.
        float progress = Math.min(mCurrentSize, mTotalSize) * 1.0f / mTotalSize;
        mHandler.post(() -> {
            if (listener != null) {
                listener.onProgress(progress);
            }
        });
    }

    private RequestBody createCustomRequestBody(File file) {
        return new RequestBody() {
            @Nullable
            @Override
            public okhttp3.MediaType contentType() {
                // Both parts are sent as raw bytes, whatever the file holds.
                return okhttp3.MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                // Gives the file length so the part has a fixed content length.
                return file.length();
            }

            @Override
            public void writeTo(@NonNull BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    // Reads in 2 KB chunks and reports progress after each chunk is written to the
                    // sink; the counter is updated on the writing thread.
                    int bufferSize = 2 * 1024;
                    Buffer buffer = new Buffer();
                    long bytesRead;
                    while ((bytesRead = source.read(buffer, bufferSize)) != -1) {
                        sink.write(buffer, bytesRead);
                        onProgress(bytesRead);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrown so the request fails instead of sending a truncated body.
                    throw e;
                }
            }
        };
    }

}
