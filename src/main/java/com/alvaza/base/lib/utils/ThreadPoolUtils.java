package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread. A {@link ThreadPoolRunnable} does its onBackground on a worker
 * and then its onEnd, and its progress updates, on the main thread.
 */
public class ThreadPoolUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void executeEx(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void execute(ThreadPoolRunnable runnable) {
        executeEx(runnable);
    }

    public static void executeEx(final ThreadPoolRunnable runnable) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.onBackground();
                } finally {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            runnable.onEnd();
                        }
                    });
                }
            }
        });
    }

    /**
     * Background work with its end and progress reported on the main thread.
     */
    public abstract static class ThreadPoolRunnable {
        public abstract void onBackground();

        public void onEnd() {
        }

        public void onprogressUpdate(int progress) {
        }

        protected void publishProgress(final int progress) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onprogressUpdate(progress);
                }
            });
        }
    }
}
