/*
 * Stand-in for the Pangle splash-ad SDK (com.bytedance.sdk.openadsdk, an ad service that can't be had
 * here): it shows no ad. Set up once; hands out the ad manager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager manager;

    private TTAdSdk() {
    }

    public static synchronized void init(Context context) {
        if (manager == null) {
            manager = new TTAdManager(context.getApplicationContext());
        }
    }

    /** The manager, or null before init(). */
    public static TTAdManager getAdManager() {
        return manager;
    }
}
