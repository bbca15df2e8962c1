/*
 * Turns the seek bar's 0 to 360 progress into an angle from -180 to 180 degrees, with the thumb
 * starting at the centre.
 */
package com.rensavex.psimage.puzzel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/** The collage editor's angle bar: -180 to 180 degrees, starting at 0. */
public class DegreeSeekBar extends AppCompatSeekBar {

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(360);
        setProgress(180);
    }

    public int getDegree() {
        // Progress 180 gives 0, progress 0 gives -180 and progress 360 gives 180.
        return getProgress() - 180;
    }
}
