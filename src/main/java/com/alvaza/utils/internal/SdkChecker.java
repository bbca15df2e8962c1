package com.alvaza.utils.internal;

import com.alvaza.CoreHelper;

public class SdkChecker {
    /** True once the engine has been initialised (PECore/CoreHelper.initialize). */
    public static boolean isInitialized() {
        return CoreHelper.isInitialized();
    }
}
