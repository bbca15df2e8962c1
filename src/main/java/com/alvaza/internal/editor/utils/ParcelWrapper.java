/*
 * Wraps one Android Parcel to serialize values into bytes and to read primitives back. The typed
 * write overloads append raw values. write(Object) first appends an int type tag and then
 * dispatches, recursing through lists, maps, sparse arrays and object arrays, so every nested
 * element carries its own tag. Each collection is preceded by its count, and -1 stands for null.
 * Bytes leave through marshall and come back through unmarshall or unmarshallFromStart. After
 * that, the read methods must be called in the same order and with the same types that were
 * written, because nothing records field names.
 */
package com.alvaza.internal.editor.utils;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class ParcelWrapper {
    /**
     * Owned by this wrapper and obtained from the platform pool when the wrapper is built; reset
     * and clear swap in a fresh one, and recycle hands it back to the pool.
     */
    private Parcel parcel = Parcel.obtain();

    /**
     * Writes the count and then each element through write(CharSequence), so {"a", null} becomes
     * 2, 1, "a", 1, null, and a null array becomes just -1.
     */
    private void write(final CharSequence[] args) {
        if (args != null) {
            final int length = args.length;
            write(length);
            for (int i = 0; i < length; i++) {
                write(args[i]);
            }
        } else {
            write(-1);
        }
    }

    /**
     * Writes a marker int (always 1) followed by the CharSequence as a string, which may be null.
     */
    public final void write(final CharSequence val) {
        parcel.writeInt(1);
        // toString flattens a styled or mutable sequence to plain text, so any spans are dropped.
        if (null != val) {
            parcel.writeString(val.toString());
        } else {
            parcel.writeString(null);
        }
    }

    public ParcelWrapper write(final double val) {
        parcel.writeDouble(val);
        return this;
    }

    public ParcelWrapper write(final float val) {
        parcel.writeFloat(val);
        return this;
    }

    public ParcelWrapper write(final byte val) {
        parcel.writeByte(val);
        return this;
    }

    /**
     * Writes the size of the SparseArray followed by each key and value, or -1 if it is null.
     */
    @SuppressWarnings("unchecked")
    public final ParcelWrapper write(final SparseArray<?> val) {
        if (val == null) {
            write(-1);
            return this;
        }
        // keyAt and valueAt walk the entries by index in ascending key order. Keys go out as plain
        // ints and values through write(Object), so {3: "x"} becomes 1, 3, 0, "x".
        int N = val.size();
        write(N);
        int i = 0;
        while (i < N) {
            write(val.keyAt(i));
            write(val.valueAt(i));
            i++;
        }
        return this;
    }

    public ParcelWrapper write(final String val) {
        parcel.writeString(val);
        return this;
    }

    public ParcelWrapper write(final long val) {
        parcel.writeLong(val);
        return this;
    }

    /**
     * Writes the size of the List followed by each element, or -1 if it is null.
     */
    @SuppressWarnings("unchecked")
    public final ParcelWrapper write(final List val) {
        if (val == null) {
            write(-1);
            return this;
        }
        int N = val.size();
        int i = 0;
        write(N);
        while (i < N) {
            // Each element resolves to write(Object) and carries its own type tag, so [7, "a"]
            // becomes 2, 1, 7, 0, "a".
            write(val.get(i));
            i++;
        }
        return this;
    }

    /**
     * Writes the size of the Map followed by each key and value, or -1 if it is null.
     */
    @SuppressWarnings("unchecked")
    public ParcelWrapper write(final Map val) {
        if (val == null) {
            write(-1);
            return this;
        }
        int N = val.size();
        write(N);
        // The entry order is whatever the map's entrySet iterator yields, and keys as well as
        // values pass through write(Object) with their own tags.
        Iterator<Entry<Object, Object>> entries = val.entrySet().iterator();
        Entry<Object, Object> e;
        while (entries.hasNext()) {
            e = entries.next();
            write(e.getKey());
            write(e.getValue());
        }
        return this;
    }

    public ParcelWrapper write(final byte[] val) {
        parcel.writeByteArray(val);
        return this;
    }

    public ParcelWrapper write(final int[] val) {
        parcel.writeIntArray(val);
        return this;
    }

    public ParcelWrapper write(final double[] val) {
        parcel.writeDoubleArray(val);
        return this;
    }


    public ParcelWrapper write(final float[] val) {
        parcel.writeFloatArray(val);
        return this;
    }

    public ParcelWrapper write(final int val) {
        parcel.writeInt(val);
        return this;
    }

    /**
     * Writes the boolean as an int, 1 for true and 0 for false.
     */
    public ParcelWrapper write(final boolean val) {
        parcel.writeInt(val ? 1 : 0);
        return this;
    }

    /**
     * Writes a type tag followed by the value; null is written as -1.
     */
    @SuppressWarnings({"unchecked", "restriction"})
    public ParcelWrapper write(final Object val) {
        // The branch order matters: String is tested before CharSequence, String[] before
        // CharSequence[], and every array type before the general Object[] branch, since such a
        // value would also match the later test. A null writes only -1 with no payload, so a
        // reader finds -1 where it expects a tag.
        if (val == null) {
            write(-1);
        } else if (val instanceof String) {
            write(0);
            write((String) val);
        } else if (val instanceof Integer) {
            write(1);
            // intValue unboxes so the int overload is chosen; passing the Integer itself would
            // resolve back to write(Object) and recurse.
            write(((Integer) val).intValue());
        } else if (val instanceof Map) {
            write(2);
            write((Map) val);
        } else if (val instanceof Byte) {
            // the byte is stored as an int
            write(3);
            write(((Byte) val).intValue());
        } else if (val instanceof Short) {
            write(4);
            // A short is widened to int, so tag 4 is the only thing that tells it apart from an
            // Integer in the bytes.
            write(((Short) val).intValue());
        } else if (val instanceof Long) {
            write(5);
            write(((Long) val).longValue());
        } else if (val instanceof Float) {
            write(6);
            write(((Float) val).floatValue());
        } else if (val instanceof Double) {
            write(7);
            write(((Double) val).doubleValue());
        } else if (val instanceof Boolean) {
            write(8);
            // booleanValue routes through write(boolean), which stores 0 or 1 after tag 8.
            write(((Boolean) val).booleanValue());
        } else if (val instanceof CharSequence) {
            write(9);
            // A non-String CharSequence, such as a StringBuilder holding "ab", becomes 9, then the
            // marker 1, then "ab".
            this.write((CharSequence) val);
        } else if (val instanceof List) {
            write(20);
            write((List) val);
        } else if (val instanceof SparseArray) {
            write(21);
            write((SparseArray) val);
        } else if (val instanceof boolean[]) {
            write(28);
            // The Parcel writes the boolean array's own length before the elements.
            parcel.writeBooleanArray((boolean[]) val);
        } else if (val instanceof byte[]) {
            write(22);
            write((byte[]) val);
        } else if (val instanceof String[]) {
            write(23);
            // writeStringArray writes the length and then the raw strings, with no per-element
            // tag, unlike the Object[] branch.
            parcel.writeStringArray((String[]) val);
        } else if (val instanceof CharSequence[]) {
            write(29);
            // Goes through the private helper, which gives each element the 1 marker but no type
            // tag.
            write((CharSequence[]) val);
        } else if (val instanceof int[] || val instanceof Integer[]) {
            write(24);
            // Boxed arrays are copied into a primitive array first, so both forms share tag 24 and
            // one layout. Every element must be non-null, since intValue on a null element throws
            // NullPointerException.
            if (val instanceof Integer[]) {
                Integer[] a = (Integer[]) val;
                final int a_length = a.length;
                int[] b = new int[a_length];
                for (int i = 0; i < a_length; i++) {
                    b[i] = a[i].intValue();
                }
                write(b);
            } else {
                write((int[]) val);
            }
        } else if (val instanceof long[] || val instanceof Long[]) {
            write(25);
            // The class has no long[] overload, so both forms go straight to
            // Parcel.writeLongArray.
            if (val instanceof Long[]) {
                Long[] a = (Long[]) val;
                final int a_length = a.length;
                long[] b = new long[a_length];
                for (int i = 0; i < a_length; i++) {
                    b[i] = a[i].longValue();
                }
                parcel.writeLongArray(b);
            } else {
                parcel.writeLongArray((long[]) val);
            }
        } else if (val instanceof double[] || val instanceof Double[]) {
            write(27);
            if (val instanceof Double[]) {
                Double[] a = (Double[]) val;
                final int a_length = a.length;
                double[] b = new double[a_length];
                for (int i = 0; i < a_length; i++) {
                    b[i] = a[i].doubleValue();
                }
                write(b);
            } else {
                write((double[]) val);
            }
        } else if (val instanceof float[] || val instanceof Float[]) {
            write(26);
            if (val instanceof Float[]) {
                Float[] a = (Float[]) val;
                final int a_length = a.length;
                float[] b = new float[a_length];
                for (int i = 0; i < a_length; i++) {
                    b[i] = a[i].floatValue();
                }
                write(b);
            } else {
                write((float[]) val);
            }
        } else if (val instanceof Point) {
            // The Point writes its own fields through writeToParcel after tag 40, passing no
            // flags.
            write(40);
            ((Point) val).writeToParcel(parcel, 0);
        } else if (val instanceof PointF) {
            write(41);
            ((PointF) val).writeToParcel(parcel, 0);
        } else if (val instanceof Rect) {
            write(42);
            ((Rect) val).writeToParcel(parcel, 0);
        } else if (val instanceof RectF) {
            write(43);
            ((RectF) val).writeToParcel(parcel, 0);
        } else if (val instanceof Object[]) {
            // any other object array is written element by element as an Object[]
            write(30);
            // A char[] or short[] does not reach this branch; it falls through to the throw below.
            write((Object[]) val);
        } else {
            // Anything not matched above ends here. On a top-level call nothing has been written
            // yet, but inside a list, map or array the earlier counts and elements are already in
            // the parcel.
            throw new RuntimeException("Parcel: unable to marshal value " + val);
        }
        return this;
    }

    public double readDouble() {
        return parcel.readDouble();
    }

    /**
     * Returns the raw bytes of the parcel.
     */
    public byte[] marshall() {
        return parcel.marshall();
    }

    public String readString() {
        return parcel.readString();
    }

    public float readFloat() {
        return parcel.readFloat();
    }

    /**
     * Writes the length of the array followed by each element, or -1 if it is null.
     */
    public final void write(final Object[] args) {
        if (args == null) {
            write(-1);
            return;
        }
        int length = args.length;
        write(length);
        for (int i = 0; i < length; i++) {
            // Each element goes through write(Object), so {1, null} becomes 2, then tag 1 and
            // value 1, then -1.
            write(args[i]);
        }
    }

    public int readInt() {
        return parcel.readInt();
    }

    /**
     * Reads an int and returns whether it equals 1.
     */
    public boolean readBoolean() {
        // Any value other than 1, including -1 or a type tag, reads as false.
        return parcel.readInt() == 1;
    }

    /**
     * The constructor is private, so instances come from obtain(), each with its own freshly
     * obtained Parcel.
     */
    private ParcelWrapper() {
    }

    public static ParcelWrapper obtain() {
        return new ParcelWrapper();
    }

    public void recycle() {
        parcel.recycle();
    }

    /**
     * Recycles the current parcel and obtains a new blank {@link Parcel}.
     */
    public void reset() {
        // The old parcel is recycled first and the field then replaced, so later writes go to the
        // new parcel instead of one returned to the pool.
        parcel.recycle();
        parcel = Parcel.obtain();
    }

    /**
     * Fills the parcel with the given range of bytes without resetting the data position.
     */
    public void unmarshall(final byte[] data, int offset, int length) {
        parcel.unmarshall(data, offset, length);
    }

    /**
     * Fills the parcel with the given range of bytes and moves the data position back to 0.
     */
    public void unmarshallFromStart(final byte[] data, int offset, int length) {
        parcel.unmarshall(data, offset, length);
        // Parcel.unmarshall leaves the position at the end of the copied data, so reads would find
        // nothing without this rewind.
        parcel.setDataPosition(0);
    }

    /**
     * These named aliases forward to the matching write overload and return this for chaining, so
     * writeFlag and writeBoolean produce the same 0 or 1 int.
     */
    public ParcelWrapper writeInt(int val) { return write(val); }
    public ParcelWrapper writeLong(long val) { return write(val); }
    public ParcelWrapper writeFloat(float val) { return write(val); }
    public ParcelWrapper writeDouble(double val) { return write(val); }
    public ParcelWrapper writeBoolean(boolean val) { return write(val); }
    public ParcelWrapper writeFlag(boolean val) { return write(val); }
    public ParcelWrapper writeString(String val) { return write(val); }
    public ParcelWrapper writeByteArray(byte[] val) { return write(val); }
    public ParcelWrapper writeIntArray(int[] val) { return write(val); }
    public ParcelWrapper writeFloatArray(float[] val) { return write(val); }
    public ParcelWrapper writeList(List val) { return write(val); }
    public ParcelWrapper writeMap(Map val) { return write(val); }
    /**
     * Writes x and then y as two bare floats with no tag, unlike write(Object) with a PointF,
     * which writes tag 41 before the parcelable form. A null val throws NullPointerException.
     */
    public ParcelWrapper writePoint(PointF val) { return write(val.x).write(val.y); }
    public byte[] toBytes() { return marshall(); }
    public byte[] toByteArray() { return marshall(); }
    /**
     * clear, setData and setBytes are alternate names for reset and unmarshallFromStart.
     */
    public void clear() { reset(); }
    public void setData(byte[] data, int offset, int length) { unmarshallFromStart(data, offset, length); }
    public void setBytes(byte[] data, int offset, int length) { unmarshallFromStart(data, offset, length); }
}
