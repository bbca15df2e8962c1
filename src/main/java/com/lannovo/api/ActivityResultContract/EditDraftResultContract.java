package com.lannovo.api.ActivityResultContract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.lannovo.api.IVirtualImageInfo;

/**
 * Reopens a draft in the editor; the result is the saved picture's path, null when the user left
 * without saving.
 */
public class EditDraftResultContract extends ActivityResultContract<IVirtualImageInfo, String> {

    @Override
    public Intent createIntent(Context context, IVirtualImageInfo draft) {
        return EditorIntents.editor(context).putExtra(EditorIntents.PARAM_DRAFT_ID, draft.getId());
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        return EditorIntents.parsePath(resultCode, intent);
    }
}
