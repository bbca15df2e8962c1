package com.lannovo.api.ActivityResultContract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The extras the editor screens read and write, and the intents that open them. The screens are
 * named by class name so that the contracts stand apart from the editor's classes.
 */
final class EditorIntents {
    static final String EDIT_ACTIVITY = "com.lannovo.uisdk.ui.home.EditActivity";

    /** A picture's path, handed to the editor. */
    static final String PARAM_IMAGE_PATH = "_param_edit_image_path";
    /** The tool the editor opens on (ImageEditFunctionResultContract.FUN_*). */
    static final String PARAM_FUNCTION = "_param_edit_function";
    /** The id of a draft the editor reopens. */
    static final String PARAM_DRAFT_ID = "_param_edit_draft_id";
    /** The saved picture's path, in a screen's result. */
    static final String RESULT_PATH = "edit_result";

    private EditorIntents() {
    }

    static Intent editor(Context context) {
        return new Intent().setClassName(context, EDIT_ACTIVITY);
    }

    static String parsePath(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return intent.getStringExtra(RESULT_PATH);
        }
        return null;
    }
}
