package com.lannovo.uisdk.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

/**
 * View lookup and short messages for the editor's views and dialogs.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, @IdRes int id) {
        return (T) root.findViewById(id);
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int resId) {
        showText(context, context.getString(resId));
    }

    public static void showMessage(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /** The key a cache file is named by when its caller has none. */
    public static String getDefaultKey() {
        return "default";
    }
}
