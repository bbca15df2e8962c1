package com.lannovo.api.ActivityResultContract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.lannovo.uisdk.ui.template.replace.CurrentTemplate;
import com.lannovo.uisdk.ui.template.replace.TemplateWithImages;

/**
 * Uses a loaded template: its session becomes the current template and the template screen opens
 * with the pictures picked for its replaceable slots ("_param_template_use", may be absent); the
 * result is the saved picture's path, null when the user left without saving.
 */
public class TemplateUseContract extends ActivityResultContract<TemplateWithImages, String> {
    static final String TEMPLATE_USE_ACTIVITY = "com.lannovo.uisdk.ui.template.TemplateUseActivity";
    static final String PARAM_TEMPLATE_USE = "_param_template_use";

    @Override
    public Intent createIntent(Context context, TemplateWithImages input) {
        CurrentTemplate.setCurrent(input.getSession());
        Intent intent = new Intent().setClassName(context, TEMPLATE_USE_ACTIVITY);
        if (input.getImages() != null) {
            intent.putParcelableArrayListExtra(PARAM_TEMPLATE_USE, input.getImages());
        }
        return intent;
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        return EditorIntents.parsePath(resultCode, intent);
    }
}
