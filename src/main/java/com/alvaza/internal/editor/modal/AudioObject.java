package com.alvaza.internal.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.utils.ParcelWrapper;
import com.alvaza.internal.render.params.SpeedKey;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An audio clip.
 */
public class AudioObject extends M {

    /**
     * Audio settings applied with
     * {@link AudioObject#setSettings(int, AudioObject.AudioSettings)}.
     */
    public static final class AudioSettings {

        /**
         * The native side expects at least 31 entries per array. Shorter or null arrays are
         * ignored and the old values are kept, while longer ones are copied at full length.
         */
        private int[] intParams = new int[31];
        private float[] floatParams = new float[31];
        private String name;

        public AudioSettings setIntParams(int[] params) {
            if (params != null && params.length >= 31)
                intParams = Arrays.copyOf(params, params.length);
            return this;
        }

        public AudioSettings setFloatParams(float[] params) {
            if (params != null && params.length >= 31)
                floatParams = Arrays.copyOf(params, params.length);
            return this;
        }

        private float gain;

        /**
         * Values outside 0.01 ~ 100 are stored as 0.
         */
        public AudioSettings setGain(float gain) {
            this.gain = (gain >= 0.01) && (gain <= 100f) ? gain : 0;
            return this;
        }

        public AudioSettings setName(String name) {
            this.name = name;
            return this;
        }

        public static class SettingsHeader {
            private int format;
            private int channels;
            private String tag;
            private String label;
            private int rate;
            private int bits;
            private int flags;
            private int order;
            private int offset;
            private int size;

            /* package-private */void write(ParcelWrapper _out) {
                _out.writeInt(format);
                _out.writeInt(channels);
                _out.writeString(tag);
                _out.writeString(label);
                _out.writeInt(rate);
                _out.writeInt(bits);
                _out.writeInt(flags);
                _out.writeInt(order);
                _out.writeInt(offset);
                _out.writeInt(size);
            }
        }

        public static class Point2f {

            private float x, y;

            public Point2f(float x, float y) {
                this.x = x;
                this.y = y;
            }

            /* package-private */ void write(ParcelWrapper _out) {
                _out.writeFloat(this.x);
                _out.writeFloat(this.y);
            }

        }

        private double curveA = 1.0;
        private double curveB = 1.0;
        private double curveC = 1.0;
        private Point2f[] inPoints;
        private Point2f[] outPoints;
        private SettingsHeader header;

        public AudioSettings setCurveB(double curveB) {
            this.curveB = curveB;
            return this;
        }

        public AudioSettings setInPoints(Point2f[] inPoints) {
            this.inPoints = inPoints;
            return this;
        }

        public AudioSettings setOutPoints(Point2f[] outPoints) {
            this.outPoints = outPoints;
            return this;
        }

        /* package-private */void write(ParcelWrapper _out) {
            _out.writeDouble(curveA);
            _out.writeDouble(curveB);
            _out.writeDouble(curveC);

            if (inPoints != null && inPoints.length > 0) {
                _out.writeInt(inPoints.length);
                for (Point2f rt : inPoints) {
                    rt.write(_out);
                }
            } else
                _out.writeInt(0);
            if (outPoints != null && outPoints.length > 0) {
                _out.writeInt(outPoints.length);
                for (Point2f rt : outPoints) {
                    rt.write(_out);
                }
            } else
                _out.writeInt(0);
            if (header != null) {
                _out.writeInt(1);
                header.write(_out);
            } else
                _out.writeInt(-1);
            _out.writeFloat(gain);
            _out.writeIntArray(intParams);
            _out.writeFloatArray(floatParams);
            _out.writeString(name);

        }

    }

    private List<SpeedCurvePoint> curvePoints;
    private long curveHash;

    /**
     * Retrieve the channel mixing mode of this clip.
     *
     * @return the mode currently configured.
     */
    public byte getChannelMode() {
        // Slot 22 keeps the channel mode in the low byte and the mix mode in the bits above it.
        return (byte) (native_getLong(22) & 0xFF);
    }

    /**
     * The variant is the third mode byte, and values outside 0 to 2 are stored as 0.
     */
    public AudioObject setVariant(int variant) {
        if (variant < 0 || variant > 2)
            variant = 0;
        writeModes(getPrimaryMode(), getSecondaryMode(), variant);
        return this;
    }

    public int getSecondaryMode() {
        return (int) ((native_getLong(20) >> 8) & 0xFF);
    }

    public int getPrimaryMode() {
        return (int) (native_getLong(20) & 0xFF);
    }

    @Override
    protected int getMediaType() {
        return 1;
    }

    /**
     * The three modes go into bytes 0, 1 and 2 of slot 20. For example, primary 2, secondary 1 and
     * tertiary 0 give 0x000102. The values are not masked here, so callers keep each one in 0 to
     * 2.
     */
    private void writeModes(int paramA, int paramB, int paramC) {
        native_setData(20, (long) (paramA | (paramB << 8) | (paramC << 16)));
    }

    /**
     * Set properties of an audio clip.
     *
     * @param index    index stored together with the channel mode.
     * @param settings the settings that is to be applied.
     * @see #setSpeed(float, boolean)
     * @see #setCurvePoints(List)
     * @see #setRawData(byte[])
     */
    public void setSettings(int index, AudioSettings settings) {
        // The index is shifted over the mix mode bits while the channel mode byte is kept. For
        // example, index 3 with channel mode 2 gives 0x302, and getMixMode then returns 3.
        applySettings(this, settings);
        native_setData(22, ((long) index << 8 | getChannelMode()));
    }

    @Override
    protected void readFromParcel(Parcel _in) {
        super.readFromParcel(_in);
    }

    @Override
    public Media setRange(int trimIn, int duration) {
        return applyRange(trimIn, duration);
    }

    /**
     * Set the path of this clip.
     *
     * @param path the logical file path.
     */
    @Override
    public void setPath(String path) {
        super.setPath(path);
    }

    /**
     * Set or clear the flag of this clip.
     *
     * @param hasTrack true to set the flag, otherwise {@code false} to
     *                 clear it.
     */
    /** Whether the sound is mixed into the output (native property 23). */
    public void setEnabled(boolean enabled) {
        native_setData(23, enabled ? 1 : 0);
    }

    public void setFlag(boolean hasTrack) {
        if (hasTrack)
            addFlag(8L);
        else
            removeFlag(8L);
    }

    /**
     * curveHash is set from the encoder's output, and getLength(false) returns it while curve
     * points exist. Change tracker bits 1 and 3 are marked only when it actually changes. The
     * curve is built from the original length, so it does not depend on itself.
     */
    private void updateCurve() {
        final long preHash = curveHash;

        if (curvePoints != null && curvePoints.size() > 0) {
            long[] hashes = new long[1];
            native_setData(65544, SpeedKey.toBytes(curvePoints, getLength(true),
                    hashes, false));
            curveHash = hashes[0];
        } else
            curveHash = 0;
        if (preHash != curveHash) {
            changeTracker.mark(1L);
            changeTracker.mark(3L);
        }
    }

    /**
     * Copy constructor.
     *
     * @param other the object to copy from.
     */
    public AudioObject(AudioObject other) {
        super(other);
        curvePoints = other.curvePoints != null ? new ArrayList<SpeedCurvePoint>(other.curvePoints) : null;
        curveHash = other.curveHash;
    }

    /**
     * Default construct.
     */
    private AudioObject() {
    }

    /**
     * Create with path, length pair.
     *
     * @param path   the audio path.
     * @param length the length.
     */
    public AudioObject(String path, int length) {
        // Defaults are factor 100, primary mode 2, and flag 8 set.
        setLength(length);
        setPath(path);
        setFactor(100);
        setPrimaryMode(2);
        setFlag(true);
    }

    /**
     * Set the current length of audio. The speed curve is updated as well.
     *
     * @param length the desired length in milliseconds.
     * @see #setSpeed(float, boolean)
     * @see #setRange(int, int)
     */
    @Override
    public void setLength(int length) {
        super.setLength(length);
        updateCurve();
    }

    /**
     * Apply settings to an audio clip. Pass in {@code null} to clear them.
     *
     * @see #setRawData(byte[])
     */
    /* package-private */
    static void applySettings(Media m, AudioSettings as) {
        ParcelWrapper pw = ParcelWrapper.obtain();
        if (as != null) {
            as.write(pw);
            m.native_setData(65538, pw.toBytes());
        } else
            m.native_setData(65538, null);
        // The same wrapper is recycled whether data was sent or cleared.
        pw.recycle();
    }

    /**
     * Set the raw data of this clip.
     *
     * @see #setSettings(int, AudioObject.AudioSettings)
     */
    public void setRawData(byte[] rawData) {
        native_setData(65545, rawData);
        changeTracker.mark(1L);
    }

    // Queries the native layer with the given height and returns the samples scaled by 1000.
    /* package-private */
    static int[] computeSamples(Media media, float heightF) {
        int[] data = null;
        float height = heightF;

        // The height goes to slot 4096 and the reply is read back from that slot. The reply is an
        // int count followed by that many floats. Each float is multiplied by 1000 and truncated,
        // so 0.4567 gives 456. The method returns null when there is no reply or the count is 0 or
        // less.
        Parcel pr = Parcel.obtain();
        try {
            pr.writeFloat(height);
            media.native_setData(4096, pr.marshall());
            byte[] arrayData = media.native_getByteArray(4096);
            if (arrayData != null) {
                int len = arrayData.length;
                pr.unmarshall(arrayData, 0, len);
                pr.setDataPosition(0);
                final int _length = pr.readInt();
                if (_length > 0) {
                    data = new int[_length];
                    for (int i = 0; i < _length; ++i) {
                        float val = pr.readFloat();
                        int _vl = (int) (val * 1000);
                        data[i] = _vl;
                    }
                }
            }
        } finally {
            pr.recycle();
        }
        return data;
    }

    /**
     * Set the channel mixing mode of this clip.
     *
     * @param mode the desired mode, 0 ~ 4.
     * @return {@code true} if successfully set.
     * @see #getChannelMode()
     */
    public boolean setChannelMode(byte mode) {
        if (mode < 0 || mode > 4) {
            return false;
        }
        // The mix mode in the upper bits is kept, and only the low byte changes.
        native_setData(22, (long) getMixMode() << 8 | mode);
        return true;
    }

    /**
     * A speed outside 0.1 to 100 is rejected and nothing changes. The speed is stored as speed
     * times 100, truncated, in the low 16 bits, so 1.5 becomes 150 and 100 becomes 10000, which
     * fits. The scal flag goes in bit 16. Setting a speed drops any speed curve.
     */
    public boolean setSpeed(float speedParam, boolean scal) {
        if (!(speedParam >= 0.1f && speedParam <= 100.0f))
            return false;

        final float oldSpeed = getSpeed();
        final boolean oldFlag = ((native_getLong(19) >> 16) & 0x1) == 1;
        final boolean hadCurve = curvePoints != null && curvePoints.size() > 0;

        long value = (int) (speedParam * 100) & 0xFFFF;

        value |= (scal ? 1L : 0) << 16;
        native_setData(19, value);
        curvePoints = null;
        curveHash = 0;
        if (oldSpeed != speedParam || oldFlag != scal || hadCurve) {
            changeTracker.mark(1L);
            changeTracker.mark(3L);
        }
        return true;
    }

    public boolean setCurvePoints(
            List<SpeedCurvePoint> cp) {
        List<SpeedCurvePoint> _list = null;
        // A single timeFactor outside 0 to 1 rejects the whole list and also clears the existing
        // curve. A null or empty list clears the curve and returns true. A valid list is copied so
        // later caller edits are not seen.
        if (cp != null && cp.size() > 0) {
            for (SpeedCurvePoint v : cp) {
                if (v.timeFactor < 0.0f || v.timeFactor > 1.0f) {
                    curvePoints = null;
                    updateCurve();
                    return false;
                }
            }
            _list = new ArrayList<SpeedCurvePoint>(cp);
        }

        curvePoints = _list;
        updateCurve();
        return true;
    }

    public int[] computeSamples(float height) {

        return computeSamples(this, height);
    }

    /**
     * Get the third mixing mode of this clip.
     *
     * @return the mode currently configured.
     */
    public int getTertiaryMode() {
        return (int) ((native_getLong(20) >> 16) & 0xFF);
    }

    /**
     * {@inheritDoc}
     *
     * @param trimIn the time (in milliseconds) desired to trim-in.
     * @param inout  the time (in milliseconds) desired to trim-out.
     * @return {@code true} if successfully set.
     */
    @Override
    public boolean setTrim(int trimIn, int inout) {
        // The curve is rebuilt in finally, so it follows the length even when the superclass
        // rejects the trim or throws.
        try {
            return super.setTrim(trimIn, inout);
        } finally {
            updateCurve();
        }
    }

    @Override
    public Media copy() {
        return new AudioObject(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Get the volume factor of this sound.
     *
     * @return the factor pre-set.
     * @see #setFactor(int)
     */
    public int getFactor() {
        return native_getInteger(18);
    }

    /**
     * Set the second mixing mode of this clip. Values outside 0 ~ 2 are
     * stored as 0.
     *
     * @param mode the desired mode.
     * @return this clip.
     * @see #getSecondaryMode()
     */
    public AudioObject setSecondaryMode(int mode) {
        if (mode < 0 || mode > 2)
            mode = 0;
        writeModes(getPrimaryMode(), mode, getTertiaryMode());
        return this;
    }

    /**
     * Get the mixing mode stored together with the channel mode.
     *
     * @return the mode currently configured.
     */
    public int getMixMode() {
        return (int) (native_getLong(22) >> 8);
    }

    /**
     * Get the speed of this audio clip.
     *
     * @return the speed current set.
     * @see #setSpeed(float, boolean)
     */
    public float getSpeed() {
        return (native_getLong(19) & 0xffff) / 100.0f;
    }

    public boolean setPrimaryMode(int mode) {
        boolean ret = true;
        if (mode < 0 || mode > 2) {
            mode = 2;
            ret = false;
        }
        writeModes(mode, getSecondaryMode(), getTertiaryMode());
        return ret;
    }

    /**
     * A curve takes priority over speed. Otherwise the played length is the length divided by
     * speed, so 10000 ms at speed 2 gives 5000. A stored speed of 0 falls back to the raw length.
     */
    @Override
    protected int getLength(boolean origLength) {
        if (!origLength && curvePoints != null && curvePoints.size() > 0)
            return (int) curveHash;
        float speed = getSpeed();
        if (speed != 0 && !origLength)
            return (int) (super.getLength(false) / speed);
        else
            return super.getLength(origLength);
    }

    /**
     * @param trimIn the trim-in time, in milliseconds.
     * @param inout  the trim-out time, in milliseconds.
     * @return this clip.
     */
    public AudioObject applyRange(int trimIn, int inout) {
        super.setRange(trimIn, inout);
        return this;
    }

    /**
     * Set the volume factor of this sound.
     *
     * @param factor the new value.
     * @see #getFactor()
     */
    public void setFactor(int factor) {
        native_setData(18, factor);
    }

    @Override
    public String toString() {
        return String.format("%s,factor(%d)", super.toString(), getFactor());
    }

    public static final Parcelable.Creator<AudioObject> CREATOR = new Parcelable.Creator<AudioObject>() {
        @Override
        public AudioObject createFromParcel(Parcel parcel) {
            AudioObject result = new AudioObject();
            result.readFromParcel(parcel);
            return result;
        }

        @Override
        public AudioObject[] newArray(int size) {
            return new AudioObject[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }
}
