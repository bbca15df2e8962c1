/*
 * Stand-in for the app's banner-ad manager, which hands on to the ad SDK (not available here):
 * it shows no ad and leaves the container empty.
 */
package com.rensavex.psimage.ad;

import android.app.Activity;
import android.view.ViewGroup;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private Activity activity;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** No ad SDK here: the banner container stays empty. */
    public void showBannerBottom(ViewGroup container) {
        container.removeAllViews();
    }
}
