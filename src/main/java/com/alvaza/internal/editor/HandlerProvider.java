/*
 * Lazily builds a single process-wide HandlerThread and a Handler on its looper, so work posted
 * through getHandler runs one message at a time on that thread.
 */
package com.alvaza.internal.editor;

import android.os.Handler;
import android.os.HandlerThread;

/** The engine's frame thread: surface textures report new frames on its handler. */
public class HandlerProvider {
    private static HandlerProvider instance;
    private final Handler handler;

    private HandlerProvider() {
        HandlerThread thread = new HandlerThread("AlvaZa(Frames)");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Synchronized so two first callers cannot each start a thread of their own.
     */
    public static synchronized HandlerProvider getInstance() {
        if (instance == null) {
            instance = new HandlerProvider();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
