/*
 * Turns the result of the beauty-edit screen into one handleBeautyResult call. Only RESULT_OK with
 * non-null intent data and a FilterInfo extra reach the handler; anything else is dropped without
 * notice. Subclasses decide what to do with the parsed values.
 */
package com.lannovo.uisdk.ActivityResultCallback.callback;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lannovo.uisdk.bean.FilterInfo;

/**
 * 美化返回结果回调
 */
public abstract class BeautyResultCallback implements ActivityResultCallback<ActivityResult> {
    @Override
    public void onActivityResult(ActivityResult result) {

        int resultCode = result.getResultCode();
        if (resultCode == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            FilterInfo filterInfo = data.getParcelableExtra("_param_edit_beauty_filter_result");
            // faceMedia is not checked, so the handler can receive null for it.
            String faceMedia = data.getStringExtra("_param_edit_beauty_filter_hair_media");
            if (filterInfo == null) {
                return;
            }
            // A missing add flag counts as true.
            boolean isAdd = data.getBooleanExtra("_param_edit_beauty_add", true);
            handleBeautyResult(isAdd, filterInfo, faceMedia);
        }
    }

    protected abstract void handleBeautyResult(boolean isAdd, FilterInfo filterInfo, String faceMedia);
}
