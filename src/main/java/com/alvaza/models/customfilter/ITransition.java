package com.alvaza.models.customfilter;

public interface ITransition {
    default int getId() {
        return 0;
    }
    default com.alvaza.models.TransitionType getTransitionType() {
        return null;
    }
}
