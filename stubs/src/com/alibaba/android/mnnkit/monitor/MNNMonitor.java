// Stand-in for MNN-Kit (not served here): the kit's usage reporting switch (nothing is reported here).
package com.alibaba.android.mnnkit.monitor;

public final class MNNMonitor {
    private static boolean enabled = true;

    private MNNMonitor() {
    }

    public static void setMonitorEnable(boolean enable) {
        enabled = enable;
    }
}
