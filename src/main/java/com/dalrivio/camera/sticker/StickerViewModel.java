/*
 * Holds sticker state shared by the activity's sticker fragments: the selected TemplateInfo, the
 * AIEffect that renders stickers and the Sticker now loaded. Downloaded zips are unpacked into a
 * folder named by the URL's hashCode, and checkDir finds the folder holding config.json.
 * setSticker parses that folder once, caches the result by path, swaps it into the effect and
 * publishes it on mLiveSticker.
 */
package com.dalrivio.camera.sticker;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.image2.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.infer.AIEffect;
import com.alvaza.infer.AIEffectHelper;
import com.alvaza.infer.bean.Sticker;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class StickerViewModel extends BaseLikeViewModel {
    private final MutableLiveData<TemplateInfo> mTemplateInfoMutableLiveData = new MutableLiveData<>(null);

    public static final String CONFIG_JSON = "config.json";
    private Sticker mSticker;
    private AIEffect mCameraExtraListener;
    /**
     * Parsed stickers keyed by data path; only successful parses are stored, so a failed one is
     * parsed again next time.
     */
    private final HashMap<String, Sticker> mMap = new HashMap<>();

    private final MutableLiveData<Sticker> mLiveSticker = new MutableLiveData<>();

    public StickerViewModel(@NonNull Application application) {
        super(application);
        _TYPE = 2;
    }

    public MutableLiveData<TemplateInfo> getTemplateInfoMutableLiveData() {
        return mTemplateInfoMutableLiveData;
    }

    /**
     * On success, the path returned by unzip becomes the entry's data path. On failure, the partly
     * unpacked folder is deleted and the data path cleared.
     */
    public void setItem(TemplateInfo info, File file) {
        File item = getItemDir(info.getUrl());
        try {
            String path = FileUtils.unzip(file.getPath(), item.getPath());
            info.setDataPath(path);
        } catch (IOException e) {
            e.printStackTrace();
            info.setDataPath(null);
            deleteRecursively(item);
        }
    }

    /**
     * Children go first because a directory can only be deleted once it is empty; listFiles
     * returns null for a plain file, which ends the recursion.
     */
    private static void deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        f.delete();
    }

    public File getItemDir(String url) {
        String hash = Integer.toString(url.hashCode());
        return new File(PathUtils.getCameraSticker(), hash);
    }

    /**
     * Descends through folders that hold a single subfolder; e.g. dir/a/config.json returns the
     * path of a. A folder with other contents returns itself if any name ends with config.json,
     * and anything else gives null.
     */
    public static String checkDir(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                int length = files.length;
                if (length >= 1) {
                    if (length == 1 && files[0].isDirectory()) {
                        return checkDir(files[0]);
                    } else {
                        for (int i = 0; i < length; i++) {
                            if (files[i].getName().endsWith(CONFIG_JSON)) {
                                return file.getAbsolutePath();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setCameraExtraListener(AIEffect cameraExtraListener) {
        this.mCameraExtraListener = cameraExtraListener;
    }

    public void setSticker(String dataPath) {
        // The previous sticker is removed from the effect before a new one is set, so at most one
        // is applied through this view model.
        if (mSticker != null) {
            if (mCameraExtraListener != null)
                mCameraExtraListener.removeSticker(mSticker);
            mSticker = null;
        }
        if (!TextUtils.isEmpty(dataPath)) {
            if (FileUtils.isExist(dataPath)) {
                Sticker sticker = mMap.get(dataPath);
                if (sticker == null) {
                    sticker = AIEffectHelper.parse(dataPath);
                    if (sticker != null) {
                        mMap.put(dataPath, sticker);
                    }
                }
                if (sticker != null) {
                    mSticker = sticker;
                }
                if (sticker != null) {
                    // postValue lets this run off the main thread. Observers receive null when the
                    // path is empty or does not exist.
                    getStickerNew().postValue(sticker);
                }
            } else {
                mSticker = null;
                getStickerNew().postValue(null);
            }
        } else {
            mSticker = null;
            getStickerNew().postValue(null);
        }
    }

    public MutableLiveData<Sticker> getStickerNew() {
        return mLiveSticker;
    }

}
