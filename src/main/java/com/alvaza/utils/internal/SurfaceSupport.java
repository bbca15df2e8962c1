package com.alvaza.utils.internal;

public class SurfaceSupport {
    public static void init(android.content.Context p0, java.lang.Object p1) {
    }
}
