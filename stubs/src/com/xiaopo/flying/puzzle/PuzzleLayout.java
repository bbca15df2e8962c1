/*
 * Stand-in for the collage library's PuzzleLayout (com.xiaopo.flying.puzzle, not served by Maven Central):
 * only what the app calls. A layout of areaCount equal columns side by side inside the outer bounds.
 */
package com.xiaopo.flying.puzzle;

import android.graphics.RectF;

public class PuzzleLayout {
    private final int areaCount;
    private final RectF bounds = new RectF();

    public PuzzleLayout(int areaCount) {
        this.areaCount = areaCount;
    }

    public int getAreaCount() {
        return areaCount;
    }

    public void setOuterBounds(RectF outer) {
        bounds.set(outer);
    }

    public RectF getArea(int index) {
        float width = bounds.width() / areaCount;
        return new RectF(bounds.left + width * index, bounds.top, bounds.left + width * (index + 1), bounds.bottom);
    }
}
