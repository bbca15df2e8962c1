/*
 * Keeps a layer's animations in a sparse array keyed by type, and writes them to or reads them
 * from a Parcel. setAnimation returns the object cast to T so calls can be chained.
 * writeAnimations and readAnimations must keep the same layout, and both cover only types 1 and 2.
 */
package com.alvaza.models.internal.base;

import android.util.SparseArray;

import com.alvaza.models.internal.SimpleAnimation;

/**
 * A layer that carries in (1) and out (2) animations by type.
 */
public class AnimatableObject<T> {
    private final SparseArray<SimpleAnimation> animations = new SparseArray<>();

    public SimpleAnimation getAnimation(int type) {
        return animations.get(type);
    }

    /**
     * The cast is unchecked and is correct only when T is the object's own class.
     */
    @SuppressWarnings("unchecked")
    public T setAnimation(int type, SimpleAnimation animation) {
        // A null animation clears that type instead of storing null.
        if (animation == null) {
            animations.remove(type);
        } else {
            animations.put(type, animation);
        }
        return (T) this;
    }

    /** Writes the in and out animations. */
    protected void writeAnimations(android.os.Parcel dest) {
        // For each type it writes an int id, with 0 meaning none. A nonzero id is followed by
        // duration, cycleDuration and a flag int where bit 1 is kok and bit 2 is screen, so both
        // set gives 3. An animation whose id is 0 is written as absent.
        for (int type = 1; type <= 2; type++) {
            SimpleAnimation a = animations.get(type);
            dest.writeInt(a != null ? a.getAnimId() : 0);
            if (a != null) {
                dest.writeFloat(a.getDuration());
                dest.writeFloat(a.getCycleDuration());
                dest.writeInt((a.isKok() ? 1 : 0) | (a.isScreen() ? 2 : 0));
            }
        }
    }

    protected void readAnimations(android.os.Parcel in) {
        // Clearing first keeps animations set before the read from surviving it.
        animations.clear();
        for (int type = 1; type <= 2; type++) {
            int id = in.readInt();
            if (id != 0) {
                // Duration is read before cycleDuration, matching the order they were written in.
                SimpleAnimation a = new SimpleAnimation(id, in.readFloat()).setCycleDuration(in.readFloat());
                int flags = in.readInt();
                animations.put(type, a.setKok((flags & 1) != 0).setScreen((flags & 2) != 0));
            }
        }
    }
}
