package com.alvaza.internal.editor;

public class HandlerProvider {
    public static com.alvaza.internal.editor.HandlerProvider getInstance() {
        return null;
    }
    public android.os.Handler getHandler() {
        return null;
    }
}
