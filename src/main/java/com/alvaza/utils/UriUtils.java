package com.alvaza.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alvaza.internal.editor.utils.EditorUtils;

/**
 * Turns content URIs into file paths where the provider has one.
 */
public class UriUtils {

    public static boolean isUri(String path) {
        return !TextUtils.isEmpty(path) && (path.startsWith("content:") || path.startsWith("file:"));
    }

    /** The file path behind the URI, or null when the provider gives none. */
    public static String getUriLegacyPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return EditorUtils.getPath(context, uri);
    }

    public static String getAbsolutePath(Context context, Uri uri) {
        return getUriLegacyPath(context, uri);
    }

    /** A plain path is returned as it is; a URI string is resolved. */
    public static String getAbsolutePath(Context context, String path) {
        return isUri(path) ? getUriLegacyPath(context, Uri.parse(path)) : path;
    }
}
