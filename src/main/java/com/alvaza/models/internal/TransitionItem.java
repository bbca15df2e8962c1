/*
 * ITransition value built from either an int id or a TransitionType; each constructor sets only
 * its own field, so the other getter returns 0 or null.
 */
package com.alvaza.models.internal;

import com.alvaza.models.TransitionType;
import com.alvaza.models.customfilter.ITransition;

public class TransitionItem implements ITransition {
    private int id;
    private TransitionType transitionType;

    public TransitionItem(int transitionType) {
        this.id = transitionType;
    }

    public TransitionItem(TransitionType transitionType) {
        this.transitionType = transitionType;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public TransitionType getTransitionType() {
        return transitionType;
    }
}
