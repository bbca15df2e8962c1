package com.lannovo.api.ActivityResultContract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.lannovo.uisdk.ui.card.CardActivity;

/**
 * Opens the ID-photo screen on a picture; the result is the saved photo's path, null when the
 * user left without saving.
 */
public class CardContract extends ActivityResultContract<CardInput, String> {

    @Override
    public Intent createIntent(Context context, CardInput input) {
        return CardActivity.createIntent(context, input.path, input.size.getWidth(), input.size.getHeight());
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        return EditorIntents.parsePath(resultCode, intent);
    }
}
