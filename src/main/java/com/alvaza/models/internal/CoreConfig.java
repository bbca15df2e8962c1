package com.alvaza.models.internal;

public class CoreConfig {
    public CoreConfig() {
    }
    public CoreConfig(java.lang.String p0, java.lang.String p1, java.lang.String p2, java.lang.String p3, boolean p4) {
    }
}
