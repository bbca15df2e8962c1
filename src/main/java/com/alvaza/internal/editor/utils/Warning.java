package com.alvaza.internal.editor.utils;

/** The image loader's warnings, written through LogHelper. */
public class Warning {
    public static void warning(String tag, String msg) {
        LogHelper.warning(tag, msg);
    }
}
