/*
 * Turns a finished cut-out screen's result into a handleSegmentResult call with the picture's
 * path.
 */
package com.lannovo.uisdk.ActivityResultCallback.callback;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * 抠图返回结果回调: the path of the cut-out picture, for a RESULT_OK with one.
 */
public abstract class SegmentResultCallback implements ActivityResultCallback<ActivityResult> {

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            // Only RESULT_OK with an Intent goes on to read the path.
            return;
        }
        String path = data.getStringExtra("_param_segment_path");
        // Both a missing path (null) and an empty one are ignored.
        if (!TextUtils.isEmpty(path)) {
            handleSegmentResult(path);
        }
    }

    protected abstract void handleSegmentResult(String path);
}
