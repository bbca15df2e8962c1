/*
 * Timeline entry that can draw itself at a time and report its duration.
 */
package com.alvaza.models.internal;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.AEFragmentInfo;

public interface FragmentTimeLine extends AEFragmentInfo.TimeLine {
    void draw(Canvas canvas, float time);

    float getDuration();
}
