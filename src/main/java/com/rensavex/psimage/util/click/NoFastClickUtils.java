package com.rensavex.psimage.util.click;

/** Drops a second tap that comes within 500 ms of the last accepted one, app-wide. */
public final class NoFastClickUtils {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    private NoFastClickUtils() {
    }

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
