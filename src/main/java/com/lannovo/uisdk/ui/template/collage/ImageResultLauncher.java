/*
 * Registers the activity-result launchers for picking, cropping and using a template in the
 * constructor, and forwards each result to one LauncherCallback. Registration happens against the
 * given ActivityResultCaller, so the object has to be built before that Activity or Fragment
 * reaches STARTED, as AndroidX requires. The launch methods only fire the matching launcher, and
 * each result comes back later through the callback. The pick launcher exists only when
 * ResultContractManager supplies an album contract.
 */
package com.lannovo.uisdk.ui.template.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.lannovo.api.ActivityResultContract.TemplateUse2EditContract;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.contract.ResultContractManager;
import com.lannovo.uisdk.ui.template.InterceptAndCropActivity;
import com.lannovo.uisdk.ui.template.contract.CropResultCallback;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

/**
 * Registers the three ActivityResultLaunchers (pick / crop / use)
 * and forwards their results to a {@link LauncherCallback}.
 */
public class ImageResultLauncher {
    /**
     * Used in the constructor to register the pick launcher.
     */
    private ActivityResultCaller owner;
    // ----- generic callback interface -----
    public interface LauncherCallback {
        /**
         * Gets only the first entry of the picked list, and is skipped when the list is null or
         * empty.
         */
        void onPicked(String uri);
        void onUsed(String resultTag);
        /**
         * Gets CropResultCallback's values unchanged; cpoint is the int it passes as type.
         */
        void onCropped(RectF rect, RectF newRectF, int cpoint);
    }

    // ----- launchers kept inside -----
    private ActivityResultLauncher<Void>        pickLauncher;
    /**
     * Registered with StartActivityForResult, so launchCrop can send the crop screen's Intent
     * directly.
     */
    private final ActivityResultLauncher<Intent>          cropLauncher;
    private final ActivityResultLauncher<VirtualIImageInfo>    useLauncher;

    /**
     * @param owner  any ActivityResultCaller (Activity / Fragment)
     * @param callback  receives the launcher results
     */
    public ImageResultLauncher(@NonNull ActivityResultCaller owner,
                               @NonNull LauncherCallback callback) {
        this.owner = owner;
        // 1. album pick
        ActivityResultContract<Void, ArrayList<String>> launcherContract = ResultContractManager.getInstance().getAlbumContract();
        // With no album contract, pickLauncher stays null and launchPick does nothing.
        if (launcherContract != null) {
            pickLauncher = this.owner.registerForActivityResult(
                    launcherContract,
                    list -> {
                        if (list != null && list.size() > 0) {
                            callback.onPicked(list.get(0));
                        }
                    });
        }

        // 2. crop / intercept
        cropLauncher = owner.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new CropResultCallback() {
                    @Override
                    protected void onCropResult(RectF rect, RectF newRectF, int type) {
                        callback.onCropped(rect, newRectF, type);
                    }
                }
        );

        // 3. use template
        useLauncher = owner.registerForActivityResult(
                new TemplateUse2EditContract(),
                s -> callback.onUsed(s)
        );
    }

    // ----- public fire API (for View / Controller to call) -----
    public void launchCrop(@NonNull Context context, @NonNull PEImageObject imgOb, @NonNull PEImageObject mirrorImageOb,
                           float scaleRate, int segment, int type) {
        // The Intent is built by InterceptAndCropActivity.createIntent from these arguments, and
        // the result arrives through onCropped.
        cropLauncher.launch(InterceptAndCropActivity.createIntent(context, imgOb, mirrorImageOb, scaleRate, segment, type));
    }

    public void launchUse(@NonNull VirtualIImageInfo imageInfo) {
        useLauncher.launch(imageInfo);
    }

    public void launchPick() {
        if (pickLauncher != null) {
            // The contract's input type is Void, so null is the only value to pass.
            pickLauncher.launch(null);
        }
    }
}
