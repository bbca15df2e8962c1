/*
 * Owns the ActivityResultLaunchers an editing screen uses to open crop, beauty, segment, blur and
 * erase screens, an album picker and a make-template screen. Each result is forwarded to one
 * ActivityResultListener. registerLaunchers must run before any open or pick call. The five open
 * methods use their launcher without a null check. The picker and template launchers exist only
 * when ResultContractManager supplies a contract, and their methods do nothing otherwise. pickMode
 * records which of two pick slots started the album, so the shared picker result reaches the
 * matching callback.
 */
package com.lannovo.uisdk.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import com.lannovo.uisdk.ActivityResultCallback.callback.BeautyResultCallback;
import com.lannovo.uisdk.ActivityResultCallback.callback.BgBlurResultCallback;
import com.lannovo.uisdk.ActivityResultCallback.callback.EditResultCallback;
import com.lannovo.uisdk.ActivityResultCallback.callback.EraseResultCallback;
import com.lannovo.uisdk.ActivityResultCallback.callback.SegmentResultCallback;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.beauty.BeautyActivityNew;
import com.lannovo.uisdk.contract.ResultContractManager;
import com.lannovo.uisdk.ui.home.CropActivity;
import com.lannovo.uisdk.ui.home.ErasePenActivity;
import com.lannovo.uisdk.ui.home.blur.BlurActivity;
import com.lannovo.uisdk.ui.home.segment.SegmentActivity;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

/**
 * 这是一个辅助类，用于管理Activity结果处理逻辑
 */
public class ActivityLauncher {
    private final ActivityResultListener listener;
    /**
     * 1 routes the picked image to onFirstImagePicked and 2 to onSecondImagePicked; any other
     * value drops it. It is never reset after a result.
     */
    private int pickMode = 0;

    private ActivityResultLauncher<Intent> cropLauncher;
    private ActivityResultLauncher<Intent> beautyLauncher;
    private ActivityResultLauncher<Intent> segmentLauncher;
    private ActivityResultLauncher<Intent> eraseLauncher;
    private ActivityResultLauncher<Intent> blurLauncher;
    private ActivityResultLauncher<Void> pickLauncher;
    private ActivityResultLauncher<Void> makeTemplateLauncher;

    public ActivityLauncher(ActivityResultListener listener) {
        this.listener = listener;
    }

    private void handlePickResult(ArrayList<String> imagePath) {
        // A null or empty result, as from a cancelled pick, is ignored. Only the first path is
        // used when several come back.
        if (imagePath != null && imagePath.size() > 0) {
            if (pickMode == 1) {
                listener.onFirstImagePicked(imagePath.get(0));
            } else if (pickMode == 2) {
                listener.onSecondImagePicked(imagePath.get(0));
            }
        }
    }

    public void pickPenImage(Context context) {
        // The mode is set even when no album contract exists, in which case nothing opens.
        pickMode = 1;
        if (pickLauncher != null) {
            pickLauncher.launch(null);
        }
    }

    /** Opens the host's make-template screen on the edit in progress; nothing without its contract. */
    public void openMakeTemplate() {
        if (makeTemplateLauncher != null) {
            makeTemplateLauncher.launch(null);
        }
    }

    public void openBeauty(Context context, PEImageObject peImageObject, boolean isVideo) {
        // Throws NullPointerException if registerLaunchers has not run yet.
        beautyLauncher.launch(BeautyActivityNew.createIntent(context, peImageObject, isVideo));
    }

    public void openBlur(Context context, PEImageObject peImageObject, boolean isVideo) {
        blurLauncher.launch(BlurActivity.createIntent(context, peImageObject, isVideo));
    }

    public void openCrop(Context context, PEImageObject peImageObject, float rotation) {
        cropLauncher.launch(CropActivity.createIntent(context, peImageObject, rotation));
    }

    public void openErase(Context context, PEImageObject peImageObject) {
        eraseLauncher.launch(ErasePenActivity.createIntent(context, peImageObject));
    }

    public void openSegment(Context context, PEImageObject peImageObject, boolean isVideo) {
        segmentLauncher.launch(SegmentActivity.createIntent(context, peImageObject, isVideo));
    }

    /**
     * Androidx requires registerForActivityResult to be called before the activity reaches
     * STARTED, so call this early, such as from onCreate. Calling it again replaces every
     * launcher.
     */
    public void registerLaunchers(ComponentActivity activity) {

        ActivityResultContract<Void, ArrayList<String>> contract = ResultContractManager
                .getInstance().getAlbumContract();

        // Without an album contract pickLauncher stays null, so both pick methods do nothing.
        if (contract != null)
            pickLauncher = activity.registerForActivityResult(contract, this::handlePickResult);

        ActivityResultContract<Void, Boolean> makeTemplateContract = ResultContractManager
                .getInstance().getMakeTemplateContract();
        if (makeTemplateContract != null)
            makeTemplateLauncher = activity.registerForActivityResult(makeTemplateContract, published -> {
            });

        // The callback base classes read the result intent. These anonymous subclasses only pass
        // the parsed values on to the listener.
        cropLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new EditResultCallback() {
                    @Override
                    protected void handleEditResult(RectF rectF, int actionType) {
                        listener.onEditResult(rectF, actionType);
                    }
                });

        beautyLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new BeautyResultCallback() {
                    @Override
                    protected void handleBeautyResult(boolean isAdd, FilterInfo filterInfo, String faceMedia) {
                        listener.onBeautyResult(isAdd, filterInfo, faceMedia);
                    }
                });

        segmentLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new SegmentResultCallback() {
                    @Override
                    protected void handleSegmentResult(String path) {
                        listener.onSegmentResult(path);
                    }
                });

        blurLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new BgBlurResultCallback() {
                    @Override
                    protected void handleBlurResult(String blurFile, float intensity) {
                        listener.onBlurResult(blurFile, intensity);
                    }
                });

        eraseLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new EraseResultCallback() {
                    @Override
                    protected void handleEraseResult(PEImageObject image) {
                        listener.onEraseResult(image);
                    }
                });
    }

    public void pickAlternateImage() {
        // Routes the next pick result to onSecondImagePicked.
        pickMode = 2;
        if (pickLauncher != null) {
            pickLauncher.launch(null);
        }
    }
}
