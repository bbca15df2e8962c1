// Stand-in (not the real engine): Quad2, the four corners of a quad that the native renderer maps a visual onto.
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class Quad2 implements Parcelable {
    private final PointF[] points = {new PointF(), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1)};

    public Quad2() {
    }

    public Quad2(Quad2 other) {
        for (int i = 0; i < 4; i++) {
            points[i].set(other.points[i]);
        }
    }

    private static long pack(PointF p) {
        return ((long) Float.floatToIntBits(p.x) << 32) | (Float.floatToIntBits(p.y) & 0xFFFFFFFFL);
    }

    public long packFirst() {
        return pack(points[0]);
    }

    public long packSecond() {
        return pack(points[1]);
    }

    public long packThird() {
        return pack(points[2]);
    }

    public long packFourth() {
        return pack(points[3]);
    }

    public PointF getFirst() {
        return points[0];
    }

    public PointF getSecond() {
        return points[1];
    }

    public PointF getThird() {
        return points[2];
    }

    public PointF getFourth() {
        return points[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (PointF p : points) {
            dest.writeFloat(p.x);
            dest.writeFloat(p.y);
        }
    }

    public static final Creator<Quad2> CREATOR = new Creator<Quad2>() {
        @Override
        public Quad2 createFromParcel(Parcel in) {
            Quad2 q = new Quad2();
            for (PointF p : q.points) {
                p.set(in.readFloat(), in.readFloat());
            }
            return q;
        }

        @Override
        public Quad2[] newArray(int size) {
            return new Quad2[size];
        }
    };
}
