/*
 * Holds an immutable begin/end pair in milliseconds.
 */
package com.alvaza.models.caption;

/**
 * A span (ms) of a caption's frame animation.
 */
public class TimeArray {
    private final int begin;
    private final int end;

    public TimeArray(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    /**
     * End minus begin: 500 to 1500 gives 1000. Nothing keeps the result positive.
     */
    public int getDuration() {
        return end - begin;
    }
}
