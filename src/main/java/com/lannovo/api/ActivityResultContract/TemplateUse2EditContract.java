package com.lannovo.api.ActivityResultContract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.edit.DraftManager;

/**
 * Hands a used template's picture (its image info) on to the editor: the info is kept as a draft
 * and the editor opens on it; the result is the saved picture's path, null when the user left
 * without saving.
 */
public class TemplateUse2EditContract extends ActivityResultContract<VirtualIImageInfo, String> {

    @Override
    public Intent createIntent(Context context, VirtualIImageInfo info) {
        DraftManager.getInstance().init(context);
        int id = DraftManager.getInstance().save(info);
        return EditorIntents.editor(context).putExtra(EditorIntents.PARAM_DRAFT_ID, id);
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        return EditorIntents.parsePath(resultCode, intent);
    }
}
