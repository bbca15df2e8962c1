package com.alvaza.utils.internal;

import android.graphics.PointF;

import java.util.ArrayDeque;

/**
 * Small object pools that keep released objects for reuse.
 */
public class PoolUtils {

    /** A bounded pool of points; acquire hands out a released point, or null when none is kept. */
    public static class ObjectPool<T extends PointF> {
        private final int maxSize;
        private final ArrayDeque<PointF> pool = new ArrayDeque<>();

        public ObjectPool(int maxSize) {
            this.maxSize = maxSize;
        }

        public synchronized PointF acquire() {
            return pool.poll();
        }

        public synchronized void release(PointF point) {
            if (point != null && pool.size() < maxSize) {
                pool.push(point);
            }
        }
    }
}
