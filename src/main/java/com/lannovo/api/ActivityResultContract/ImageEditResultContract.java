package com.lannovo.api.ActivityResultContract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Opens the editor on a picture (its path); the result is the saved picture's path, null when
 * the user left without saving.
 */
public class ImageEditResultContract extends ActivityResultContract<String, String> {

    @Override
    public Intent createIntent(Context context, String path) {
        return EditorIntents.editor(context).putExtra(EditorIntents.PARAM_IMAGE_PATH, path);
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        return EditorIntents.parsePath(resultCode, intent);
    }
}
