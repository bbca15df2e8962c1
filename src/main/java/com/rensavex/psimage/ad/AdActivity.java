package com.rensavex.psimage.ad;

import android.os.Bundle;
import android.view.ViewGroup;

import com.rensavex.psimage.base.BaseActivity;

public abstract class AdActivity extends BaseActivity {
    /**
     * Static, so the throttle is shared by every AdActivity; 0 at start lets the first call show.
     */
    public static long lastShowBanner;
    public static long lastWatchVideo;
    /**
     * Two minutes: 1000 * 60 * 2 = 120,000 ms.
     */
    public static long WatchVideoDelay = 1000 * 60 * 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Loads the ad shown before a save; the ad SDK is a stand-in here, so there is nothing to load. */
    protected void loadAd() {
    }

    /** Shows the ad before a save; with no ad to show, it is finished at once. */
    protected void showAd(boolean beforeSave, boolean rewarded) {
        onAdFinished();
    }

    /** After the ad: the editors save. */
    protected void onAdFinished() {
        onSave();
    }

    protected void onSave() {
    }

    protected void showSecondPageAd(ViewGroup viewGroup) {
        if (AdConfig.adDisable) {
            // 不展示广告
            return;
        }
        if (AdConfig.isHuawei() && AdConfig.vacation == 5) {
            // 不展示广告
            return;
        }
        // The time is stored before showing, so the next banner waits two minutes even if this one
        // fails.
        if (System.currentTimeMillis() - lastShowBanner >= WatchVideoDelay) {
            lastShowBanner = System.currentTimeMillis();
            AdManager.getInstance().setActivity(this).showBannerBottom(viewGroup);// 展示底部Banner广告
        }
    }
}
