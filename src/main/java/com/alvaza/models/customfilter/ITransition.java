package com.alvaza.models.customfilter;

/** A transition between scenes: its engine id and kind. */
public interface ITransition {
    int getId();

    com.alvaza.models.TransitionType getTransitionType();
}
