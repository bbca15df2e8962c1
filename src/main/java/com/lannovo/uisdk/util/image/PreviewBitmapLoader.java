/*
 * Decodes the file in two passes. The first pass, with bounds only, reads the picture's size. The
 * loop then doubles a power-of-two sample size. The second pass decodes the pixels at that
 * reduction.
 */
package com.lannovo.uisdk.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvaza.models.PEImageObject;

/** Decodes a picture for analysis, its longer side at most maxSide (halved until it fits). */
public class PreviewBitmapLoader {

    public static Bitmap load(Context context, PEImageObject image, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getMediaPath(), options);
        options.inSampleSize = 1;
        // Integer division of the longer side by the sample size. Example: a 4000x3000 picture
        // with maxSide 1024 gives 4000, then 2000, then 1000, so inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        // Must be cleared again, or the second decode would also read only the bounds and return
        // no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(image.getMediaPath(), options);
    }
}
