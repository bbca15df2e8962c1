package com.alvaza.base.lib.utils;

import android.os.Build;

/**
 * Reads which CPU ABIs the device runs, to decide whether the engine's libraries fit it.
 */
public class CpuInfoReader {
    private static String[] abis = new String[0];

    public static void readCpuAllInfo() {
        abis = Build.SUPPORTED_ABIS == null ? new String[0] : Build.SUPPORTED_ABIS;
    }

    public static boolean isSupportedCPU() {
        if (abis.length == 0) {
            readCpuAllInfo();
        }
        for (String abi : abis) {
            if (abi.startsWith("arm") || abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }
}
