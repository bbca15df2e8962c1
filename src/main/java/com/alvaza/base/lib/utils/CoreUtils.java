/*
 * Holds the application context passed to init and answers platform questions: API level checks,
 * network type, dp to pixel conversion, navigation bar state and asset copying. getAppTargetApi
 * and getMetrics read the stored context and fall back when init has not run. Methods that take a
 * context argument use that one instead.
 */
package com.alvaza.base.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * The engine's context and platform checks.
 */
public class CoreUtils {
    /**
     * Null until init is called; every static reader sees the last value set.
     */
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJELLY_BEAN_MR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** 0 without a network, 1 on wifi, 2 on another network. */
    public static int checkNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi, such as mobile, counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean hasQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** The target SDK of the app (0 before init). */
    public static int getAppTargetApi() {
        // Gives 0 instead of failing when init has not run, so callers must treat 0 as unknown.
        return context != null ? context.getApplicationInfo().targetSdkVersion : 0;
    }

    public static android.util.DisplayMetrics getMetrics() {
        // Before init, the system's own resources supply the metrics, so dpToPixel still works.
        return (context != null ? context.getResources() : android.content.res.Resources.getSystem()).getDisplayMetrics();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dp) {
        return dip2px(context, (float) dp);
    }

    public static int dpToPixel(int dp) {
        return dpToPixel((float) dp);
    }

    public static int dpToPixel(float dp) {
        return (int) (dp * getMetrics().density + 0.5f);
    }

    /** Whether the device shows an on-screen navigation bar. */
    public static boolean checkDeviceVirtualBar(Context context) {
        // The flag is a framework resource looked up by name; an id of 0 means this build lacks
        // it, and the answer is then false.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    /** Hides the navigation bar of the activity until the user swipes it back. */
    public static void hideVirtualBar(android.app.Activity activity) {
        // Sticky immersive mode lets a swipe show the bar only briefly, and the layout flag lays
        // content out as if the bar were absent, so it does not jump when the bar hides.
        activity.getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Copies an asset file to target; true on success. */
    public static boolean assetRes2File(android.content.res.AssetManager assets, String assetPath, String target) {
        java.io.File out = new java.io.File(target);
        if (out.getParentFile() != null) {
            // Creates missing parent folders; if that fails, opening the output stream throws and
            // the method returns false.
            out.getParentFile().mkdirs();
        }
        try (java.io.InputStream in = assets.open(assetPath); java.io.OutputStream os = new java.io.FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            int r;
            // Copies in 64 KB chunks until read reports the end of the asset.
            while ((r = in.read(buf)) > 0) {
                os.write(buf, 0, r);
            }
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
