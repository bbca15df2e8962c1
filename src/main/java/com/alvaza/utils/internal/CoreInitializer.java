package com.alvaza.utils.internal;

import android.content.Context;

import com.alvaza.exception.InitializeException;
import com.alvaza.models.internal.CoreConfig;

/**
 * Holds what the engine needs after initialization: the application context, the core config and the
 * placeholder image used behind previews.
 */
public class CoreInitializer {
    private static Context appContext;
    private static CoreConfig coreConfig;
    private static String placeHolderPath;

    public static void setPlaceHolderPath(Context context, String path) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        placeHolderPath = path;
    }

    public static String getBackgroundPath() {
        return placeHolderPath;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static CoreConfig getCoreConfig() {
        return coreConfig;
    }

    /** Late initialization from a view: only the context is known, so the core must have been configured. */
    public static void initialize(Context context) throws InitializeException {
        appContext = context.getApplicationContext();
        if (coreConfig == null) {
            throw new InitializeException("CoreHelper is not initialized");
        }
    }

    public static void initialize(Context context, CoreConfig config) {
        appContext = context.getApplicationContext();
        coreConfig = config;
    }
}
