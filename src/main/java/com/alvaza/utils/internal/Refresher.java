package com.alvaza.utils.internal;

import com.alvaza.models.internal.Refreshable;

/**
 * Keeps captions in step with their composition: each refresh counts a new generation that caption
 * segments bound earlier can compare against.
 */
public class Refresher implements Refreshable, SegmentBinder {
    private int generation;

    @Override
    public void refresh() {
        generation++;
    }

    public int getGeneration() {
        return generation;
    }
}
