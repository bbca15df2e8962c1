/*
 * Decodes a waveform byte buffer into a list of points, each holding the minimum and maximum of
 * the left and right channels. The buffer starts with a point count, followed by four ints for
 * each point. The list is built once in the constructor and then returned as is by the getters.
 */
package com.alvaza.internal.render.params;

import com.alvaza.internal.editor.utils.ParcelWrapper;
import com.alvaza.models.AudioWavePointInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioWaveData implements AudioWavePointInfo {

    private List<AudioWavePoint> wavePoints;

    public AudioWaveData(byte[] data) {
        ParcelWrapper in = ParcelWrapper.obtain();
        try {
            // The whole array is loaded into the wrapper before the count is read.
            in.unmarshall(data, 0, data.length);
            // A count of zero or less leaves the list empty.
            int size = in.readInt();
            wavePoints = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                wavePoints.add(new WavePoint().read(in));
            }
        } finally {
            // The wrapper is recycled even when reading throws.
            in.recycle();
        }
    }

    @Override
    public int getCount() {
        return wavePoints.size();
    }

    @Override
    public List<AudioWavePoint> getWavePoints() {
        return wavePoints;
    }

    public static class WavePoint implements AudioWavePoint {
        private int leftMin;
        private int leftMax;

        private int rightMin;
        private int rightMax;

        /**
         * In the buffer both minima come before both maxima (left min, right min, left max, right
         * max), which differs from the order the fields are declared.
         */
        public WavePoint read(ParcelWrapper in) {
            leftMin = in.readInt();
            rightMin = in.readInt();

            leftMax = in.readInt();
            rightMax = in.readInt();
            return this;
        }

        @Override
        public int getLeftCHMaximum() {
            return leftMax;
        }

        @Override
        public int getLeftCHMinimum() {
            return leftMin;
        }

        @Override
        public int getRightCHMaximum() {
            return rightMax;
        }

        @Override
        public int getRightCHMinimum() {
            return rightMin;
        }

        @Override
        public String toString() {

            // Prints the two minima, then the two maxima, each as a left,right pair.
            return String.format(Locale.getDefault(),
                    "AudioWavePoint: Minimum(%d,%d),Maximum(%d,%d)", leftMin,
                    rightMin, leftMax, rightMax);
        }
    }
}
