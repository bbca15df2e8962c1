/*
 * Immutable IAnimation value: an animation id and two flags are set once in the constructor and
 * returned unchanged by the getters.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IAnimation;

public class AnimationItem implements IAnimation {

    private boolean applyScreen;
    private int id;
    private boolean kok;

    public AnimationItem(int animationId, boolean applyScreen, boolean kok) {
        this.id = animationId;
        this.applyScreen = applyScreen;
        this.kok = kok;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isApplyScreen() {
        return applyScreen;
    }

    @Override
    public boolean isKok() {
        return kok;
    }
}
