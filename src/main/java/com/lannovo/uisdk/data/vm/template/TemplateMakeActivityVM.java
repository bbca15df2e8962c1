/*
 * Turns an edited image project into an uploadable template. init, which publishes with setValue
 * and so must run on the main thread, builds the grouped list of replaceable media and their
 * counts from a VirtualIImageInfo, and applyEdits stores the user's replacements.
 * processTemplateAsync then sets size and name, renders a thumbnail per unlocked media, writes the
 * template info, exports the template cover and blocks on lock until the export callback signals,
 * and finally uploads. Progress goes out through message and the outcome through uploadFinished.
 */
package com.lannovo.uisdk.data.vm.template;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.api.ActivityResultContract.Intent;
import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.model.PipBgParam;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.bean.template.UploadModel;
import com.lannovo.uisdk.bean.template.bean.TemplateBase;
import com.lannovo.uisdk.core.VirtualImageSetup;
import com.lannovo.uisdk.edit.DraftManager;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.ViewFinder;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.alvaza.VirtualImage;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.ImageConfig;
import com.alvaza.models.MediaType;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

import java.util.ArrayList;
import java.util.List;

public class TemplateMakeActivityVM extends AndroidViewModel {
    /**
     * Monitor shared by exportAndWait and the export callback; coverExported is read and written
     * only while holding it.
     */
    private Object lock = new Object();
    /** Set under lock by onExportEnd, which may run before exportAndWait starts waiting. */
    private boolean coverExported;
    /**
     * Created in init; processTemplate and exportAndWait dereference it, so init must have run
     * before processTemplateAsync.
     */
    private TemplateInfo templateInfo;
    /**
     * The base object taken from templateInfo in init, kept so processTemplate can set size, name
     * and description on it directly.
     */
    private TemplateBase templateBase;
    /**
     * Header names in the order buildMediaList adds title rows; cleared and refilled on each build
     * and published as-is through titleList.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    private MutableLiveData<List<String>> titleList = new MutableLiveData<>();

    public MutableLiveData<List<String>> getTitleList() {
        return titleList;
    }

    private MutableLiveData<Integer> imageCount = new MutableLiveData<>();
    private MutableLiveData<Integer> wordCount = new MutableLiveData<>();
    private MutableLiveData<String> message = new MutableLiveData<>();
    private MutableLiveData<Boolean> uploadFinished = new MutableLiveData<>();

    public TemplateMakeActivityVM(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Integer> getImageCount() {
        return imageCount;
    }

    public MutableLiveData<Integer> getWordCount() {
        return wordCount;
    }

    public MutableLiveData<String> getMessage() {
        return message;
    }

    public MutableLiveData<Boolean> getUploadFinished() {
        return uploadFinished;
    }

    private MutableLiveData<List<ReplaceMedia>> replaceMediaList = new MutableLiveData<>();

    public MutableLiveData<List<ReplaceMedia>> getReplaceMediaList() {
        return replaceMediaList;
    }

    private MutableLiveData<TemplateInfo> templateInfoLiveData = new MutableLiveData<>();

    public MutableLiveData<TemplateInfo> getTemplateInfo() {
        return templateInfoLiveData;
    }

    /**
     * Must be called on the main thread, since buildMediaList publishes with setValue; each call
     * replaces the template info and rebuilds the list from scratch.
     */
    public void init(VirtualIImageInfo virtualIImageInfo) {
        templateInfo = new TemplateInfo();
        templateBase = templateInfo.getBase();
        templateInfo.setContext(getApplication().getApplicationContext());
        buildMediaList(virtualIImageInfo, templateInfo);
    }

    /**
     * 准备封面。
     */
    private void prepareCovers(Context context) {
        // Assumes buildMediaList has already set this list; entries are visited in list order,
        // header rows included.
        List<ReplaceMedia> mediaList = replaceMediaList.getValue();
        for (ReplaceMedia media : mediaList) {
            if (!media.isLocking()) {//锁定的素材不导出封面
                PEImageObject mediaObject = media.getMediaObject();
                if (null == mediaObject) {
                    continue;
                }
                // The thumbnail path is derived from the source media path, so a file that already
                // exists is reused and the render below is skipped.
                String path = PathUtils.getSafeMd5PngPath(mediaObject.getMediaPath());
                if (!FileUtils.isExist(path)) {
                    int width = mediaObject.getWidth();
                    int height = mediaObject.getHeight();
                    // The longer side is capped at 560 with the aspect ratio kept. For example,
                    // 1120x840 gives aspect=1.333 and becomes 560x420, and 840x1120 gives aspect=0.75
                    // and becomes 420x560.
                    int max = 560;
                    if (Math.max(width, height) > max) {
                        float aspect = width * 1f / height;
                        if (width > height) {
                            width = max;
                            height = (int) (max / aspect);
                        } else {
                            width = (int) (max * aspect);
                            height = max;
                        }
                    }
                    VirtualImage image = new VirtualImage();
                    // The bitmap is sized to the capped dimensions and recycled on every exit path
                    // below, including a failed snapshot and a failed save.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    image.setPEScene(new PEScene(mediaObject));
                    boolean snapshot = image.getSnapshot(context, 0.35f, bitmap);
                    if (!snapshot) {
                        // The VirtualImage is released as soon as the snapshot attempt is over, on
                        // both the failure and the success path.
                        image.release();
                        bitmap.recycle();
                        continue;
                    }
                    image.release();
                    // If the save fails, the media is skipped, and updateMedia is not called for it.
                    try {
                        BitmapUtils.saveBitmapToFile(bitmap, true, 85, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmap.recycle();
                        continue;
                    }
                    bitmap.recycle();
                }
                // Passes this media's identifier and thumbnail path to the template info; also
                // reached when the thumbnail file already existed.
                templateInfoLiveData.getValue().updateMedia(media.getIdentifier(), path);
            }
        }
    }

    /**
     * 导出微件封面
     *
     * @param path 导出的路径
     */
    private void exportCover(int id, int width, int height, final String path) {
        // Loads the draft with this id from DraftManager, restores it and sets up a VirtualImage
        // from it, then exports to path at width by height; completion is signalled only through
        // onExportEnd, which exportAndWait waits for.
        final Context context = getApplication().getApplicationContext();
        DraftManager.getInstance().init(context);
        VirtualIImageInfo ShortImage = DraftManager.getInstance().getImageInfo(id);
        Intent.restore(context, ShortImage);
        VirtualImage image = new VirtualImage();
        VirtualImageSetup.setup(image, ShortImage);
        // 导出
        image.export(context, path, new ImageConfig(width, height, 0), new ExportListener() {
            @Override
            public void onExportStart() {

            }

            @Override
            public boolean onExporting(int progress, int total) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int totalTime, String outPath) {
                // result is only logged; the image is released and the waiter woken whatever the
                // outcome, so the upload follows even a failed export.
                LogUtil.i("TemplateMakeActivityVM", "onExportEnd: " + result + " path:" + path);
                image.release();
                synchronized (lock) {
                    // Set before notifyAll under the same monitor, so a waiter that checks the
                    // flag after this point does not block.
                    coverExported = true;
                    lock.notifyAll();
                }
            }
        });
    }

    /**
     * Builds rows in a fixed order: an optional background header and entry, a collage header and
     * one entry per collage, then a word header and one entry per word, with headers only for
     * non-empty groups. Example: a background image, two collage images and three words give eight
     * rows, titles of size three, imageCount 3 and wordCount 3.
     */
    private void buildMediaList(VirtualIImageInfo virtualIImageInfo, TemplateInfo templateInfo) {
        Context context = getApplication().getApplicationContext();
        ArrayList<ReplaceMedia> videos = new ArrayList<>();
        ExtImageInfo extImageInfo = virtualIImageInfo.getExtImageInfo();
        int imgNumber = 0;
        int wordNumber = 0;
        titles.clear();
        // The background group needs both the extension info and a background object; the collage
        // and word lists below are read without a null check, so the project must supply them.
        if (extImageInfo != null && extImageInfo.getBackground() != null) {
            ReplaceMedia replaceMediaTitle = new ReplaceMedia(ReplaceType.TypeTitle);
            replaceMediaTitle.setName(context.getString(StringRes2.backgroundTitle));
            replaceMediaTitle.setDuration(-1);
            videos.add(replaceMediaTitle);
            titles.add(context.getString(StringRes2.backgroundTitle));
            PEImageObject imageOb = extImageInfo.getBackground();
            String uuid = ViewFinder.getUuid();
            // Background and collage rows get a fresh id with a prefix, while word rows reuse the
            // word's own identifier.
            ReplaceMedia backMedia = new ReplaceMedia("bg_" + uuid, ReplaceType.TypeBG);
            backMedia.setCover(imageOb.getMediaPath());
            PEImageObject mediaObject = imageOb.copy();
            ImageOb background = ImageObHelper.getImageOb(imageOb);
            mediaObject.setTag(background.copy());
            backMedia.setMediaObject(mediaObject);
            // Only image media add to imgNumber; a video sets LockingVideo but is not counted, and
            // any other type leaves the locking type unset.
            if (imageOb.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                backMedia.setLockingType(LockingType.LockingImage);
                imgNumber++;
            } else if (imageOb.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                backMedia.setLockingType(LockingType.LockingVideo);
            }
            videos.add(backMedia);
        }
        List<CollageInfo> collageInfos = virtualIImageInfo.getCollageInfos();
        if (collageInfos.size() > 0) {
            ReplaceMedia replaceMediaTitle = new ReplaceMedia(ReplaceType.TypeTitle);
            replaceMediaTitle.setName(context.getString(StringRes2.collageTitle));
            replaceMediaTitle.setDuration(-1);
            videos.add(replaceMediaTitle);
            titles.add(context.getString(StringRes2.collageTitle));
        }
        for (int i = 0; i < collageInfos.size(); i++) {
            CollageInfo collageInfo = collageInfos.get(i);

            PEImageObject mediaObject = collageInfo.getImageObject();
            String uuid = ViewFinder.getUuid();
            ReplaceMedia pipMedia = new ReplaceMedia("pip_" + uuid, ReplaceType.TypePip);
            pipMedia.setCover(mediaObject.getMediaPath());
            PEImageObject mediaCopy = mediaObject.copy();
            // A collage object without its edit state gets a new one, as the background does.
            ImageOb tag = ImageObHelper.getImageOb(mediaObject);
            mediaCopy.setTag(tag.copy());
            pipMedia.setMediaObject(mediaCopy);
            if (collageInfo.getBG() != null) {
                PEImageObject peImageObject = collageInfo.getBG();
                // The collage background's tag must be a PipBgParam or this cast throws.
                PipBgParam pipBgParam = (PipBgParam) peImageObject.getTag();
                PEImageObject aNewObject = peImageObject.copy();
                aNewObject.setTag(pipBgParam.copy());
                // A non-empty path means a media background, and the copied object is attached;
                // otherwise only the parameter's colour is kept.
                if (!TextUtils.isEmpty(pipBgParam.getPath())) {
                    pipMedia.setBackgroundMedia(aNewObject);
                } else {

                    pipMedia.setBackgroundColor(pipBgParam.getColor());
                }
            }
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                pipMedia.setLockingType(LockingType.LockingImage);
                imgNumber++;
            } else if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                pipMedia.setLockingType(LockingType.LockingVideo);
            }
            videos.add(pipMedia);
        }
        List<WordInfoExt> wordInfoList = virtualIImageInfo.getWordInfoList();
        if (wordInfoList.size() > 0) {
            ReplaceMedia replaceMediaTitle = new ReplaceMedia(ReplaceType.TypeTitle);
            replaceMediaTitle.setName(context.getString(StringRes2.wordTitle));
            replaceMediaTitle.setDuration(-1);
            videos.add(replaceMediaTitle);
            titles.add(context.getString(StringRes2.wordTitle));
        }
        // Every word row counts, regardless of its content or locking type.
        wordNumber += wordInfoList.size();
        for (int i = 0; i < wordInfoList.size(); i++) {
            WordInfoExt info = wordInfoList.get(i);
            ReplaceMedia word = new ReplaceMedia(info.getIdentifier(), ReplaceType.TypeWord);
            word.setWordInfoExt(info.copy());

            word.setDuration(info.getDuration());
            word.setLockingType(LockingType.LockingNone);
            videos.add(word);
        }
        // All counts and lists are published together at the end through setValue, which LiveData
        // only allows on the main thread.
        imageCount.setValue(imgNumber);
        wordCount.setValue(wordNumber);
        titleList.setValue(titles);
        replaceMediaList.setValue(videos);

        templateInfoLiveData.setValue(templateInfo);
    }

    /**
     * 替换素材
     *
     * @param virtualIImageInfo 修改后的微件
     * @param canModifyGroup    是否允许修改组
     * @param replaceList       替换后的视频序列
     */

    public void applyEdits(VirtualIImageInfo virtualIImageInfo, boolean canModifyGroup, List<ReplaceMedia> replaceList) {
        // Replaces the template's project, group permission and replacement list, then republishes
        // the same TemplateInfo object so observers re-read it; setValue means this must be called
        // on the main thread.
        this.templateInfo.setShortImage(virtualIImageInfo);
        this.templateInfo.setWriteGroup(canModifyGroup);
        this.templateInfo.setReplaceList(replaceList);//替换素材
        this.templateInfoLiveData.setValue(this.templateInfo);
    }


    private void processTemplate(int width, int height, String name, String description
            , VirtualIImageInfo virtualIImageInfo, String coverPath) {
        Context context = getApplication().getApplicationContext();
        // All status updates here use postValue, which LiveData accepts from any thread.
        message.postValue(context.getString(StringRes2.processingMessage));
        // These fields are written on the base object obtained in init before thumbnails and
        // template info are produced; the same width and height later size the exported cover.
        templateBase.mWidth = width;
        templateBase.mHeight = height;
        templateBase.mName = name;
        templateBase.mDescription = description;
        prepareCovers(context);//生成素材图标
        // A null or empty string counts as success; any other text is logged and reported as
        // uploadFinished false, and no cover is exported and no upload attempted.
        String error = templateInfo.writeInfo();//写出模板信息,失败时返回错误信息
        if (TextUtils.isEmpty(error)) {
            message.postValue(context.getString(StringRes2.exportingMessage));
            exportAndWait(templateInfo, virtualIImageInfo.getId(), templateBase.mWidth, templateBase.mHeight, coverPath);
        } else {
            uploadFinished.postValue(false);
            Log.e("TemplateMakeActivityVM", "processTemplate: " + error);
        }
    }

    /*
     *获取微件封面  阻塞等待导出完成
     */
    private void exportAndWait(TemplateInfo template, int id, int width, int height, String coverPath) {
        // Derived from the template's own path; it differs from coverPath, which is only handed on
        // to the upload.
        String templateCoverPath = template.getBase().getCoverPath(template.getPath());//获取模板封面路径
        synchronized (lock) {
            // Reset before starting the export so a true left from an earlier run does not let the
            // wait below return at once.
            coverExported = false;
        }
        exportCover(id, width, height, templateCoverPath);
        //等待导出封面到模板
        synchronized (lock) {
            try {
                // Blocks this worker thread until onExportEnd has run (an export that fails at
                // once ends before this point). If interrupted, the wait ends and the upload still
                // runs.
                while (!coverExported) {
                    // The while loop re-checks the flag, so a spurious wakeup does not end the
                    // wait early.
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //上传文件
        uploadTemplate(template, coverPath);
    }

    /*
     * 上传文件
     */
    private void uploadTemplate(TemplateInfo templateInfo, String coverPath) {
        Context context = getApplication();
        message.postValue(context.getApplicationContext().getString(StringRes2.uploadingMessage));
        // Each callback posts its outcome, true on success and false on failure, and progress text
        // is appended to the localised progress prefix; the same false is also posted when
        // writeInfo fails, so observers cannot tell the two apart.
        UploadModel uploadModel = new UploadModel(context.getApplicationContext(), new UploadModel.OnTemplateUploadListener() {
            @Override
            public void onSuccess() {
                Log.e("TemplateMakeActivityVM", "onSuccess: " + this);
                uploadFinished.postValue(true);
            }

            @Override
            public void onFailed(String errmMsg) {
                Log.e("TemplateMakeActivityVM", "onFailed: " + errmMsg);
                uploadFinished.postValue(false);
            }

            @Override
            public void onProgress(String msg) {
                message.postValue(context.getApplicationContext().getString(StringRes2.uploadProgressMessage) + msg);
            }
        });
        uploadModel.uploadTemplateFile(templateInfo, coverPath);
    }

    public void processTemplateAsync(VirtualIImageInfo virtualIImageInfo, int width, int height, String name
            , String description, String coverPath) {
        // Uses executeEx rather than execute, and the task blocks its thread in exportAndWait
        // until the cover export ends; init must have been called first.
        ThreadPoolUtils.executeEx(() -> processTemplate(width, height, name, description, virtualIImageInfo, coverPath));
    }


}
