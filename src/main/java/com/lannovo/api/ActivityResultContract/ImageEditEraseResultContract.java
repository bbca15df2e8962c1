package com.lannovo.api.ActivityResultContract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.lannovo.uisdk.ui.home.ErasePenActivity;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

/**
 * Opens the erase-pen screen on a picture (its path); the result is the path of the erased
 * picture, null when nothing was erased.
 */
public class ImageEditEraseResultContract extends ActivityResultContract<String, String> {

    @Override
    public Intent createIntent(Context context, String path) {
        PEImageObject image = null;
        try {
            image = new PEImageObject(context, path);
        } catch (InvalidArgumentException e) {
            throw new IllegalArgumentException(e);
        }
        return ErasePenActivity.createIntent(context, image);
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            PEImageObject image = intent.getParcelableExtra("_edit__edit_image");
            return image != null ? image.getMediaPath() : null;
        }
        return null;
    }
}
