package com.lannovo.uisdk.util;

import android.content.Context;

/**
 * The application context the editor's helpers use, set by SdkEntry.init.
 */
public class AppConfiguration {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
