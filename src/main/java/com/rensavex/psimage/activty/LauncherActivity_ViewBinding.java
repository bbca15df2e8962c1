/*
 * Assigns the splash container from the inflated root view to LauncherActivity's field when
 * constructed. unbind clears that field and drops the target.
 */
package com.rensavex.psimage.activty;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.b.c;

import com.rensavex.psimage.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    private LauncherActivity target;

    public LauncherActivity_ViewBinding(LauncherActivity launcherActivity, View view) {
        this.target = launcherActivity;
        launcherActivity.mSplashContainer = c.c(
                view,
                R.id.splash_container, "field 'mSplashContainer'",
                FrameLayout.class
        );
    }

    @Override
    public void unbind() {
        // Because target is nulled first, a second unbind does nothing.
        LauncherActivity launcherActivity = this.target;
        if (launcherActivity != null) {
            this.target = null;
            launcherActivity.mSplashContainer = null;
        }
    }
}
