/*
 * Holds the engine's start-up settings as immutable values, all set once by the constructor.
 */
package com.alvaza.models.internal;

/** The settings the engine was initialised with (CoreHelper.initialize). */
public class CoreConfig {
    private final String appKey;
    private final String appToken;
    private final String appInfo;
    private final String appId;
    private final boolean forceSWDecoder;

    /**
     * Stores the values as given, with no null checks; the object can't be changed afterwards.
     */
    public CoreConfig(String appKey, String appToken, String appInfo, String appId, boolean forceSWDecoder) {
        this.appKey = appKey;
        this.appToken = appToken;
        this.appInfo = appInfo;
        this.appId = appId;
        this.forceSWDecoder = forceSWDecoder;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }
}
