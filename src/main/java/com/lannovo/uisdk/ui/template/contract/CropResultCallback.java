/*
 * Subclasses get the crop screen's answer already unpacked: onActivityResult drops anything but
 * RESULT_OK with data, then hands the two rectangles and the angle to onCropResult.
 */
package com.lannovo.uisdk.ui.template.contract;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Reads the crop screen's answer (InterceptAndCropActivity: "show", "crop", "angle"); a
 * cancelled crop gives no call.
 */
public abstract class CropResultCallback implements ActivityResultCallback<ActivityResult> {

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            // A missing "angle" extra gives 0.
            onCropResult(data.getParcelableExtra("show"), data.getParcelableExtra("crop"), data.getIntExtra("angle", 0));
        }
    }

    protected abstract void onCropResult(RectF showRect, RectF clipRect, int angle);
}
