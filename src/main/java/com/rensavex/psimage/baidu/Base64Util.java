package com.rensavex.psimage.baidu;

import android.util.Base64;

/** Base64 text of an image's bytes, as the image-process endpoints take it (no line breaks). */
public class Base64Util {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
