/*
 * Puts a picture path and a FUN_* tool number from a Param into the editor intent. The result is
 * read back through EditorIntents.parsePath, which the other editor contracts share.
 */
package com.lannovo.api.ActivityResultContract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Opens the editor on a picture with one tool's panel open; the result is the saved picture's
 * path, null when the user left without saving.
 */
public class ImageEditFunctionResultContract extends ActivityResultContract<ImageEditFunctionResultContract.Param, String> {

    /**
     * These values go unchanged into the PARAM_FUNCTION extra, which the editor reads; the gaps
     * between them are numbers this contract does not offer.
     */
    public static final int FUN_GRAFFITI = 3;
    public static final int FUN_ADJUST = 4;
    public static final int FUN_FILTER = 5;
    public static final int FUN_BLUR = 6;
    public static final int FUN_MASK = 7;
    public static final int FUN_OVERLAY = 8;
    public static final int FUN_CANVAS = 11;
    public static final int FUN_TEXT = 13;
    public static final int FUN_KOUTU = 16;
    public static final int FUN_BEAUTY = 17;
    public static final int FUN_SKY = 19;

    @Override
    public Intent createIntent(Context context, Param param) {
        // Both extras go on the intent made by EditorIntents.editor, and the function is passed on
        // as given.
        return EditorIntents.editor(context)
                .putExtra(EditorIntents.PARAM_IMAGE_PATH, param.path)
                .putExtra(EditorIntents.PARAM_FUNCTION, param.function);
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        return EditorIntents.parsePath(resultCode, intent);
    }

    /**
     * Both fields are final, so a Param is fixed in its constructor and describes one launch.
     */
    public static class Param {
        public final String path;
        public final int function;

        public Param(String path, int function) {
            this.path = path;
            this.function = function;
        }
    }
}
