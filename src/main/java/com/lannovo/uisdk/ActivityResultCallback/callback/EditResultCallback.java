package com.lannovo.uisdk.ActivityResultCallback.callback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * 裁剪返回结果回调: the kept part of the picture (fractions of it) and the crop's action, for a
 * RESULT_OK with a rect.
 */
public abstract class EditResultCallback implements ActivityResultCallback<ActivityResult> {

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        RectF rect = data.getParcelableExtra("_param_edit_crop_rect");
        if (rect != null) {
            handleEditResult(rect, data.getIntExtra("_param_edit_crop_action", 0));
        }
    }

    protected abstract void handleEditResult(RectF rectF, int actionType);
}
