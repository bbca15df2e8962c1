package com.alvaza.base.lib.utils;

import android.os.Build;

/**
 * Device capability checks.
 */
public class DeviceSupportUtils {
    /** Whether the device encoder can write every frame as a key frame (camera cut editing). */
    public static boolean checkSupportAllKeyFrame() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
