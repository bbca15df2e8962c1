/*
 * Prepares the person-erase screen. It makes sure the mask effect bundled in the assets exists as
 * an extracted folder, registers that folder with AlvaZaHelper and publishes the effect id. It
 * then runs an AutoSegmenter on the given image and publishes the resulting bitmap. The ViewModel
 * recycles the last published bitmap when it is cleared.
 */
package com.lannovo.uisdk.data.vm;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.helper.AutoSegmenter;
import com.alvaza.AlvaZaHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.customfilter.IEffect;

import java.io.File;
import java.io.IOException;

public class ErasePersonViewModel extends ViewModel {
    private static final String TAG = "ErasePersonViewModel";
    private MutableLiveData<Bitmap> mLiveData = new MutableLiveData<>();
    /**
     * Stays 0 until init registers the mask effect successfully.
     */
    private MutableLiveData<Integer> mMaskFilterId = new MutableLiveData<>(0);

    public MutableLiveData<Bitmap> getLiveData() {
        return mLiveData;
    }

    public MutableLiveData<Integer> getMaskFilterId() {
        return mMaskFilterId;
    }

    public void init(Context context, PEImageObject peImageObject) {
        //解压蒙版特效并注册
        File file = new File(PathUtils.getAssetPath(), "maskInflate.zip");
        // The folder name is the zip name without its extension: "maskInflate.zip".substring(0,
        // 11) is "maskInflate". The unzip target is the zip's own parent, so the folder sits next
        // to the zip.
        File dir = new File(PathUtils.getAssetPath(), file.getName().substring(0, 11));
        // Extraction runs only when the folder is missing, so later calls reuse the existing
        // folder.
        if (!dir.exists()) {
            CoreUtils.assetRes2File(context.getAssets(), "maskInflate.zip", file.getAbsolutePath());
            try {
                // An unzip failure is printed and any partial folder removed, so a later init
                // extracts again; registration then gets a missing folder.
                FileUtils.unzip(file.getAbsolutePath(), dir.getParent());
            } catch (IOException e) {
                e.printStackTrace();
                deleteDir(dir);
            }
        }

        IEffect effect = AlvaZaHelper.registerEffect(dir.getAbsolutePath());
        Log.e(TAG, "init: " + dir + " " + effect);
        // setValue must run on the main thread, so init must be called there. The segmentation
        // result uses postValue instead because its callback may arrive on another thread.
        if (effect != null)
            mMaskFilterId.setValue(effect.getId());

        AutoSegmenter helper = new AutoSegmenter();
        helper.segment(peImageObject, bitmap -> {
            mLiveData.postValue(bitmap);
        });
    }

    /**
     * Deletes depth-first, children before the folder itself, because File.delete fails on a
     * folder that is not empty.
     */
    private static void deleteDir(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        f.delete();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Observers must not draw this bitmap after the ViewModel is cleared, since it is recycled
        // here.
        Bitmap bitmap = mLiveData.getValue();
        if (bitmap != null)
            bitmap.recycle();
    }
}
