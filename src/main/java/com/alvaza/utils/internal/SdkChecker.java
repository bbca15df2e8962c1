package com.alvaza.utils.internal;

public class SdkChecker {
    public static boolean isInitialized() {
        return false;
    }
}
