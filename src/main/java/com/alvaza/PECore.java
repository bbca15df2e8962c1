package com.alvaza;

import android.content.Context;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.exception.InitializeException;

/**
 * The engine entry under the name the apps use; the work is done by {@link CoreHelper}.
 */
public final class PECore {

    private PECore() {
    }

    public static void initialize(Context context, String appKey, String appToken, String appInfo,
                                  boolean isDebug) throws InitializeException {
        CoreHelper.initialize(context, appKey, appToken, appInfo, isDebug);
    }

    public static boolean isInitialized() {
        return CoreHelper.isInitialized();
    }

    public static boolean isSupportCPUArch() {
        return CoreHelper.isSupportCPUArch();
    }

    public static String getVersion() {
        return CoreHelper.getVersion();
    }

    public static int getVersionCode() {
        return CoreHelper.getVersionCode();
    }

    public static void recycle(boolean isClearCache) {
        CoreHelper.recycle(isClearCache);
    }

    /**
     * Whether the app key is licensed for the editor: the engine must be initialized and the licence
     * check must grant the base editing feature.
     */
    public static boolean checkAppKey(Context context) {
        return CoreHelper.isInitialized() && AlvaZaAuth.enablePEBase() == 0;
    }
}
