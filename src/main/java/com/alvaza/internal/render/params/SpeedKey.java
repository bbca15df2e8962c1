/*
 * Converts speed curve points, each a fraction of the duration with a speed, into a dense list of
 * time/speed keys. It then computes the resulting play time and serializes the keys. The keys are
 * first thinned to at least 100 ms apart, an end key is ensured, and each segment whose speed
 * changes is expanded into eased 10 ms steps. playTime is filled before the optional
 * serialization.
 */
package com.alvaza.internal.render.params;

import android.view.animation.Interpolator;

import com.alvaza.internal.editor.utils.ParcelWrapper;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

public class SpeedKey {
    private final long time;
    private final float speed;
    /**
     * Shared easing curve used to shape speed across each expanded segment.
     */
    static Interpolator interpolator = InterpolatorFactory.create(0, 0.5f, 1, 0.5f);

    private SpeedKey(float timeFactor, float speed, long totalTime) {

        // Not rounded: 0.5 of 3000 gives 1500.
        time = (long) (timeFactor * totalTime);
        this.speed = speed;
    }

    private SpeedKey(long time, float speed) {
        // Rounded to the nearest 10 ms: 1234 becomes 1230 and 1235 becomes 1240.
        this.time = roundToTen(time);
        this.speed = speed;
    }

    private SpeedKey(SpeedCurvePoint point, long totalTime) {
        // The ends 0 and 1 map exactly; interior points are rounded to 10 ms and capped at
        // totalTime.
        if (point.timeFactor == 0 || point.timeFactor == 1) {

            time = (long) (point.timeFactor * totalTime);
        } else {
            time = Math.min(totalTime, roundToTen((long) (point.timeFactor * totalTime)));
        }
        this.speed = point.speed;
    }

    private static long roundToTen(long x) {
        return Math.round(x / 10d) * 10;
    }

    private boolean isSpaced(SpeedKey another) {

        return another.time - time >= 100;
    }

    /**
     * playTime must have at least one slot. The method returns null when points is null or empty,
     * or when enable is true, and in the enable case playTime has already been set. Null points
     * are skipped.
     */
    public static byte[] toBytes(List<SpeedCurvePoint> points, long duration, long[] playTime, boolean enable) {
        if (points == null || points.size() <= 0) {
            return null;
        }
        List<SpeedKey> tmp = new ArrayList<>();
        SpeedKey last = null;
        for (int i = 0; i < points.size(); i++) {
            SpeedCurvePoint point = points.get(i);
            if (point == null) {
                continue;
            }
            // When the first point starts after 0, a key at time 0 with that point's speed is
            // added in front.
            if (i == 0 && point.timeFactor > 0) {
                last = new SpeedKey(0, point.speed, duration);
                tmp.add(last);
            }
            SpeedKey key = new SpeedKey(point, duration);
            // keys closer than 100 ms to the previous one are skipped
            if (last == null || last.isSpaced(key)) {
                tmp.add(key);
                last = key;
            }
        }

        // A missing end key is added at duration with the last speed, and a last key within 100 ms
        // of the end is replaced by it.
        if (tmp.size() > 0 && tmp.get(tmp.size() - 1).time != duration) {
            SpeedKey temp = new SpeedKey(1f, tmp.get(tmp.size() - 1).speed, duration);
            if (!tmp.get(tmp.size() - 1).isSpaced(temp)) {
                tmp.remove(tmp.size() - 1);
            }
            tmp.add(temp);
        }

        last = null;
        List<SpeedKey> keys = new ArrayList<>();
        for (int i = 0; i < tmp.size() - 1; i++) {
            last = tmp.get(i);
            SpeedKey next = tmp.get(i + 1);

            if (last.speed != next.speed) {
                // split the segment into 10 ms steps with eased speed values
                long splitSize = next.time - last.time;
                // Example: from 0 to 1000 ms, splitCount is 99, giving keys near 0, 10, ..., 989.
                // A span of 10 ms gives 0 steps. The end key itself is added as the next segment's
                // start or after the loop.
                long splitCount = splitSize / 10 - 1;
                float speedOffset = next.speed - last.speed;
                for (int j = 0; j < splitCount; j++) {
                    float offset = (float) j / splitCount;
                    offset = interpolator.getInterpolation(offset);
                    long time = last.time + j * (next.time - last.time) / splitCount;
                    float speed = last.speed + offset * speedOffset;
                    keys.add(new SpeedKey(time, speed));
                }
            } else {
                keys.add(tmp.get(i));
            }
        }

        // last holds the start key of the final segment, so the closing key at duration carries
        // that speed.
        if (last != null && last.time != duration) {
            keys.add(new SpeedKey(duration, last.speed));
        }
        playTime[0] = 0;
        for (int i = 0; i < keys.size(); i++) {
            if (i != 0) {
                // Each span is divided by its starting speed: 1000 ms at speed 2 adds 500 ms.
                playTime[0] += (keys.get(i).time - keys.get(i - 1).time) / keys.get(i - 1).speed;
            }
        }

        if (enable) {
            return null;
        }

        ParcelWrapper wrapper = ParcelWrapper.obtain();
        try {
            wrapper.write(keys.size());
            for (SpeedKey key : keys) {
                // Time is written in seconds, so 1500 ms becomes 1.5.
                wrapper.write((((float) key.time) / 1000f));

                wrapper.write(key.speed);
            }
            return wrapper.marshall();
        } finally {
            wrapper.recycle();
        }
    }
}
