package com.alvaza.models;

import com.alvaza.internal.editor.modal.ExtraFilter;

import java.io.Serializable;

/** A custom shader filter for the player, handed round by broadcast as a serializable extra. */
public class VisualCustomFilter implements Serializable {
    private final ExtraFilter filter;

    public VisualCustomFilter(ExtraFilter filter) {
        this.filter = filter;
    }

    public ExtraFilter getFilterInternl() {
        return filter;
    }
}
