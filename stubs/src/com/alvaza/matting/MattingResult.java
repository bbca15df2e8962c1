// Stand-in (not the real engine): result of the native matting model: the cut-out mask.
package com.alvaza.matting;

import android.graphics.Bitmap;

public class MattingResult {
    public final Bitmap data;

    public MattingResult(Bitmap data) {
        this.data = data;
    }
}
