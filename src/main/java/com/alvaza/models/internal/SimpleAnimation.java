package com.alvaza.models.internal;

/**
 * An in or out animation of a layer: a registered animation (by id) played for duration seconds,
 * repeating every cycleDuration seconds when that is set.
 */
public class SimpleAnimation {
    private final int animId;
    private final float duration;
    private float cycleDuration;
    private boolean kok;
    private boolean screen;

    public SimpleAnimation(int animId, float duration) {
        this.animId = animId;
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    /** A "kok" animation spans the whole clip. */
    public boolean isKok() {
        return kok;
    }

    public SimpleAnimation setKok(boolean kok) {
        this.kok = kok;
        return this;
    }

    public int getAnimId() {
        return animId;
    }

    /** Whether the animation applies to the whole screen instead of the layer. */
    public boolean isScreen() {
        return screen;
    }

    public SimpleAnimation setScreen(boolean screen) {
        this.screen = screen;
        return this;
    }

    public float getCycleDuration() {
        return cycleDuration;
    }

    public SimpleAnimation setCycleDuration(float cycleDuration) {
        this.cycleDuration = cycleDuration;
        return this;
    }
}
