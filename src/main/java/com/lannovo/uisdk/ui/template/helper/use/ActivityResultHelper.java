/*
 * Registers three activity-result launchers on one caller in the constructor and turns their
 * results into calls on a single Callback: an album picker whose first path goes to replaceResult,
 * a crop screen whose values go to editResult, and an edit contract whose path goes to
 * onDraftResult. AndroidX requires registerForActivityResult to run before the caller reaches the
 * started state, so the helper must be built early. The launch methods can be called at any point
 * afterwards.
 */
package com.lannovo.uisdk.ui.template.helper.use;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import com.lannovo.api.ActivityResultContract.TemplateUse2EditContract;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.internal.SdkEntryHandler;
import com.lannovo.uisdk.ui.template.CropActivity;
import com.lannovo.uisdk.ui.template.contract.CropResultCallback;
import com.alvaza.models.FlipType;
import com.alvaza.models.PEImageObject;

import java.util.List;

public class ActivityResultHelper {
    //裁剪
    private final ActivityResultLauncher<Intent> mCrop;
    //替换图片
    private ActivityResultLauncher<Void> mAlbumLauncher;
    private final ActivityResultLauncher<VirtualIImageInfo> mEditLauncher;

    private ActivityResultCaller mCaller;

    public interface Callback {
        void replaceResult(String path);

        void editResult(RectF showRect, RectF clipRect, int angle, FlipType flipType);

        void onDraftResult(String path);
    }

    public ActivityResultHelper(ActivityResultCaller caller, Callback callback) {
        mCaller = caller;
        ActivityResultContract<Void, List<String>> albumContract = SdkEntryHandler.getInstance().getAlbumContract();
        if (albumContract != null) {
            // Only the first picked path is passed on. A null or empty result list is ignored.
            mAlbumLauncher = mCaller.registerForActivityResult(albumContract, results -> {
                if (results != null && results.size() > 0)
                    callback.replaceResult(results.get(0));
            });
        }
        //裁剪
        mCrop = mCaller.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new CropResultCallback() {
                    @Override
                    protected void onResult(RectF showRect, RectF clipRect, int angle, FlipType flipType) {
                        callback.editResult(showRect, clipRect, angle, flipType);
                    }
                });
        mEditLauncher = mCaller.registerForActivityResult(new TemplateUse2EditContract(),
                path -> {
                    callback.onDraftResult(path);
                });
    }

    public void replace() {
        if (mAlbumLauncher != null)
            mAlbumLauncher.launch(null);
    }

    public void crop(Context context, PEImageObject mImageObjectCrop, PEImageObject templateImageObjectCrop, float scale, int width, int height) {
        mCrop.launch(CropActivity.newInstance(context, mImageObjectCrop, templateImageObjectCrop, scale, width, height));
    }

    public void editDraft(VirtualIImageInfo info) {
        mEditLauncher.launch(info);
    }

    /**
     * Clears only the stored caller reference. The launchers stay registered and can still fire
     * their callbacks.
     */
    public void release() {
        mCaller = null;
    }
}
