// Stand-in (not the real engine): applies an AIEffect to a still picture off screen; without the native
// library the picture comes back as a copy.
package com.alvaza.infer;

import android.content.Context;
import android.graphics.Bitmap;

public class AIEffectExtHelper {
    private final AIEffect effect;

    public AIEffectExtHelper(Context context, int width, int height, AIEffect effect) {
        this.effect = effect;
    }

    public Bitmap process(Bitmap bitmap, long pts) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void release() {
    }
}
