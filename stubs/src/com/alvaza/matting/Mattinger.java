// Stand-in (not the real engine): the native matting (cut-out) model runner; the model library can't be loaded
// here. The general model (type 1, the one that finds the sky) is computed from the pixels: the sky is what is
// blue and bright in each column from the picture's top down. Other models give no mask: process fails with
// "model unavailable" and processSync returns null, which callers report as "not recognised".
package com.alvaza.matting;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Mattinger {
    private final MattingerFactory.MattingerOption option;
    private boolean closed;

    Mattinger(MattingerFactory.MattingerOption option) {
        this.option = option;
    }

    public Task<MattingResult> process(InputImage image) {
        MattingResult result = processSync(image);
        return result != null ? Tasks.forResult(result) : Tasks.forException(new IllegalStateException("Matting model unavailable"));
    }

    public MattingResult processSync(InputImage image) {
        return option.getModelType() == 1 && !closed ? new MattingResult(sky(image.getBitmap())) : null;
    }

    /** White, opaque where the sky is: the run of sky-coloured pixels down from the top of each column. */
    private static Bitmap sky(Bitmap picture) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] mask = new int[w * h];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h && isSky(pixels[y * w + x]); y++) {
                mask[y * w + x] = Color.WHITE;
            }
        }
        // a mask of its own, as the library writes it: callers copy it with createBitmap and recycle it
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(mask, 0, w, 0, 0, w, h);
        return out;
    }

    private static boolean isSky(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        return Color.alpha(c) > 127 && b > 96 && b > r + 24 && b >= g;
    }

    public void close() {
        closed = true;
    }
}
