package com.alvaza.models;

import com.alvaza.models.customfilter.ITransition;

/**
 * The transition between two media of a template: its type or custom id, and its length in
 * seconds.
 */
public class Transition implements ITransition {
    private final int id;
    private final TransitionType transitionType;
    private final float duration;

    public Transition(int id, TransitionType transitionType, float duration) {
        this.id = id;
        this.transitionType = transitionType;
        this.duration = duration;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public TransitionType getTransitionType() {
        return transitionType;
    }

    public float getDuration() {
        return duration;
    }

    public Transition copy() {
        return new Transition(id, transitionType, duration);
    }
}
