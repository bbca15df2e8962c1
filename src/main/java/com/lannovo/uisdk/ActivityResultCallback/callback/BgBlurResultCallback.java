/*
 * Turns a finished blur screen's result into a handleBlurResult call with the mask path and the
 * strength.
 */
package com.lannovo.uisdk.ActivityResultCallback.callback;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * 背景虚化返回结果回调: the blur mask's path and the blur strength, for a RESULT_OK with a mask.
 */
public abstract class BgBlurResultCallback implements ActivityResultCallback<ActivityResult> {

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled result, or one with no Intent, is dropped before any extra is read.
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        String maskPath = data.getStringExtra("_param_bg_blur_mask_path");
        if (!TextUtils.isEmpty(maskPath)) {
            // A missing or empty path skips the call, and a missing strength arrives as 0.
            handleBlurResult(maskPath, data.getFloatExtra("_param_bg_blur_mask_value", 0));
        }
    }

    protected abstract void handleBlurResult(String blurFile, float intensity);
}
