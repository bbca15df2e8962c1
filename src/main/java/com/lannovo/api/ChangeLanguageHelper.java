package com.lannovo.api;

import android.content.Context;

import java.util.Locale;

/**
 * Tells whether the app runs in Chinese, which picks the language of the server's material names.
 */
public final class ChangeLanguageHelper {
    private ChangeLanguageHelper() {
    }

    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage());
    }
}
