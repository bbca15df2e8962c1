/*
 * Stand-in for the Pangle splash-ad SDK (com.bytedance.sdk.openadsdk, an ad service that can't be had
 * here): it shows no ad. A loaded splash ad (never handed out by this stand-in).
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    View getSplashView();

    int getInteractionType();

    void setSplashInteractionListener(AdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);
}
