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

    @SuppressWarnings("unchecked")
    public T setAnimation(int type, SimpleAnimation animation) {
        animations.put(type, animation);
        return (T) this;
    }
}
