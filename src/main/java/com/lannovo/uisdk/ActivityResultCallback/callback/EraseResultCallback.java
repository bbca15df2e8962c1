/*
 * Turns a finished erase screen's result into a handleEraseResult call with the picture read from
 * the Intent as a Parcelable.
 */
package com.lannovo.uisdk.ActivityResultCallback.callback;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.alvaza.models.PEImageObject;

/**
 * 消除返回结果回调: the erased picture, for a RESULT_OK that carries one.
 */
public abstract class EraseResultCallback implements ActivityResultCallback<ActivityResult> {

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // Only RESULT_OK with an Intent goes on; anything else ends here.
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        PEImageObject image = data.getParcelableExtra("_edit__edit_image");
        // A missing picture extra yields null, and then the subclass is not called.
        if (image != null) {
            handleEraseResult(image);
        }
    }

    protected abstract void handleEraseResult(PEImageObject image);
}
