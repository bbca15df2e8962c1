/*
 * Stand-in for the Pangle splash-ad SDK (com.bytedance.sdk.openadsdk, an ad service that can't be had
 * here): it shows no ad. Creates the ad loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
