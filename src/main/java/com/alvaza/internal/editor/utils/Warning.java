package com.alvaza.internal.editor.utils;

public class Warning {
    public static void warning(java.lang.String p0, java.lang.String p1) {
    }
}
