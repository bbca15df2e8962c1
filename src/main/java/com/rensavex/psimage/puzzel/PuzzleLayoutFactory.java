package com.rensavex.psimage.puzzel;

import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/** The collage layouts the template grid offers: straight and slant, for two to four pictures. */
public class PuzzleLayoutFactory {
    public static List<PuzzleLayout> getPuzzleLayouts() {
        List<PuzzleLayout> layouts = new ArrayList<>();
        for (int pieces = 2; pieces <= 4; pieces++) {
            layouts.add(new PuzzleLayout(pieces));
            layouts.add(new SlantPuzzleLayout(pieces));
        }
        return layouts;
    }
}
