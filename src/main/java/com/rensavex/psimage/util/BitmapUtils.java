package com.rensavex.psimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/** Bitmap helpers of the old editors: layering, a view's drawing, saving into the works folder. */
public class BitmapUtils {

    /** A new bitmap: top drawn over bottom, stretched to bottom's size. */
    public static Bitmap combineBitmap(Bitmap bottom, Bitmap top) {
        Bitmap result = bottom.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(top, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    /** What the view draws, at its size. */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static String saveJpg(Context context, Bitmap bitmap) {
        return ImageUtils.saveBitmapJPG(bitmap);
    }

    public static String savePng(Context context, Bitmap bitmap) {
        return ImageUtils.saveBitmapPNG(bitmap);
    }
}
