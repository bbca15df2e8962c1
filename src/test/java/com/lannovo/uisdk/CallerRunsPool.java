/*
 * Reads ThreadPoolUtils's private static POOL by reflection and occupies one worker with a task
 * that blocks on a latch. It then caps the pool at that single worker, sets CallerRunsPolicy and
 * runs the steps. The finally block releases the blocker and restores the old handler and maximum,
 * even when the steps throw.
 */
package com.lannovo.uisdk;

import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs a test's steps while the engine's pool has its one worker busy, so work handed to it runs at once on the caller's thread. */
public final class CallerRunsPool {
    public interface Steps {
        void run() throws Exception;
    }

    private CallerRunsPool() {
    }

    public static void run(Steps steps) throws Exception {
        Field field = ThreadPoolUtils.class.getDeclaredField("POOL");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        int maximum = pool.getMaximumPoolSize();
        RejectedExecutionHandler handler = pool.getRejectedExecutionHandler();
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch free = new CountDownLatch(1);
        // The task signals busy once a worker is running it, then holds that worker until free is
        // counted down.
        pool.execute(() -> {
            busy.countDown();
            try {
                free.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            busy.await();
            // setMaximumPoolSize throws IllegalArgumentException below the core size, so this
            // needs a core size of at most 1. The loop waits until surplus idle workers have
            // exited.
            pool.setMaximumPoolSize(1);
            while (pool.getPoolSize() > 1) {
                Thread.sleep(10);
            }
            pool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
            steps.run();
        } finally {
            // Released before the limits are restored, so the held worker finishes and the pool
            // may grow back to its old maximum.
            free.countDown();
            pool.setRejectedExecutionHandler(handler);
            pool.setMaximumPoolSize(maximum);
        }
    }
}
