package com.alvaza.internal.editor.utils;

public class LogUtil {
    public static void warning(java.lang.String p0, java.lang.String p1) {
    }
    public static void error(java.lang.String p0, java.lang.String p1) {
    }
}
