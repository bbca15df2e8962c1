package com.rensavex.psimage.activty;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.b.c;

import com.rensavex.psimage.R;

/**
 * Sets mSplashContainer on the given activity from the root view, looked up by
 * R.id.splash_container as a FrameLayout.
 */
public class LauncherActivity_ViewBinding implements Unbinder {
    public LauncherActivity_ViewBinding(LauncherActivity launcherActivity, View view) {
        launcherActivity.mSplashContainer = c.c(
                view,
                R.id.splash_container, "field 'mSplashContainer'",
                FrameLayout.class
        );
    }
}
