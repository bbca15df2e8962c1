package com.alvaza.models;

public class AECustomTextInfo {
    public int getEndTime() {
        return 0;
    }
}
