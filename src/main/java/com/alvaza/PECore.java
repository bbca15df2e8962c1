package com.alvaza;

public class PECore {
    public static boolean isInitialized() {
        return false;
    }
}
