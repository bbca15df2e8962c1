package com.rensavex.psimage.a;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.rensavex.psimage.App;

/**
 * Holds the ad SDK: init() sets it up once, get() hands out its manager.
 */
public class AdManagerHolder {
    public static void init() {
        TTAdSdk.init(App.getContext());
    }

    public static TTAdManager get() {
        if (TTAdSdk.getAdManager() == null) {
            init();
        }
        return TTAdSdk.getAdManager();
    }
}
