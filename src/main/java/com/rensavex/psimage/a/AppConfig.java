package com.rensavex.psimage.a;

/**
 * Settings of the splash and its ads: the server config key, the splash ad slot, and the ad state
 * of this launch (ads off for the channel, shows and clicks counted since the launch).
 */
public class AppConfig {
    public static boolean adsDisabled = false;
    public static int adShowCount = 0;
    public static int adClickCount = 0;

    /** The key that api/queryConfigByKey answers the per-channel config for. */
    public static String getConfigKey() {
        return "YOUR_CONFIG_KEY";
    }

    /** The ad slot of the splash ad. */
    public static String getSplashCodeId() {
        return "YOUR_SPLASH_CODE_ID";
    }
}
