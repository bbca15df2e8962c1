/*
 * Mutable IEffect value holding an id, a duration and a color; setters store values as given with
 * no checks, and fields never set read as 0.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IEffect;

public class EffectItem implements IEffect {
    private int id;
    private float duration;
    private int color;

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public int getId() {
        return id;
    }
}
