package com.alvaza.internal.editor.utils;

public class MimeTypes {
    public static java.lang.String fromExtension(java.lang.String p0) {
        return null;
    }
}
