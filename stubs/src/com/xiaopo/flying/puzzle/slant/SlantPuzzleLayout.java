/*
 * Stand-in for the collage library's SlantPuzzleLayout (com.xiaopo.flying.puzzle, not served by Maven Central):
 * the slant kind of layout, told apart by its type; its areas are the stand-in's columns.
 */
package com.xiaopo.flying.puzzle.slant;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public class SlantPuzzleLayout extends PuzzleLayout {
    public SlantPuzzleLayout(int areaCount) {
        super(areaCount);
    }
}
