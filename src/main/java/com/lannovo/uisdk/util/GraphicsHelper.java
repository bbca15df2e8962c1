/*
 * Static canvas helpers that draw rounded thumbnails with an optional circular progress arc, and
 * that turn drawables into bitmaps. drawBitmapWithBorder chains scaleBitmap and
 * createRoundedBitmap and recycles each intermediate bitmap once it has been drawn. Each arc
 * starts at 270 degrees, the top, and sweeps clockwise by the progress given as a percentage.
 */
package com.lannovo.uisdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class GraphicsHelper {

    /**
     * Masks bmp to a rounded rectangle with corner radius pix into a new ARGB bitmap of the same
     * size, then strokes a border of borderWidth in borderColor along the edge.
     */
    public static Bitmap createRoundedBitmap(Bitmap bmp, int pix, int borderWidth, int borderColor) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        RectF rectF = new RectF(rect);
        float round = pix;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // Clears to transparent so the pixels outside the rounded shape stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, round, round, paint);
        // SRC_IN keeps bitmap pixels only where the black rounded rect was drawn, which is what
        // clips the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        // The paint keeps its SRC_IN mode, so the border stroke only lands on pixels that are
        // already opaque, inside the rounded shape.
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(rectF, round, round, paint);
        return output;
    }

    /**
     * Draws nothing unless isFancy; the rect is inset by half the stroke so the stroke stays
     * within width by height.
     */
    public static void drawProgressArc(Canvas canvas, int width, int height, int borderWidth, int color, boolean isFancy, int progress) {
        if (isFancy) {
            int offset = borderWidth / 2;
            Rect rect = new Rect(offset, offset, width - offset, height - offset);
            RectF rectF = new RectF(rect);
            Paint paint = new Paint();
            paint.setAntiAlias(true); // 设置画笔为抗锯齿
            paint.setColor(color); // 设置画笔颜色
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth); // 线条宽度
            // Integer math: progress 25 gives 25*360/100 = 90 degrees, a quarter circle from the
            // top, and 100 gives a full circle.
            canvas.drawArc(rectF, 270, progress * 360 / 100, false, paint);//绘制
        }
    }

    /**
     * Scales bmp to width by height and rounds it, fills a rounded background rect inset by
     * borderWidth, draws the image into that rect and, when isFancy, adds a progress arc over it.
     */
    public static void drawBitmapWithBorder(Canvas canvas, int width, int height, Bitmap bmp, int pix,
                                            int borderWidth, int borderColor, int bgColor, boolean isFancy, int progress) {
        bmp = scaleBitmap(bmp, width, height);
        // Border color 0 is fully transparent, so under SRC_IN this stroke erases a band along the
        // rounded edge instead of painting one.
        Bitmap output = createRoundedBitmap(bmp, pix, borderWidth, 0);
        bmp.recycle();
        // Inset by borderWidth on every side: 100 by 100 with a border of 4 gives the rect from 4
        // to 96.
        Rect next = new Rect(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
        RectF nextF = new RectF(next);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
        float pixf = pix;
        canvas.drawRoundRect(nextF, pixf, pixf, paint); // 绘制缩略图背景
        paint.setStrokeWidth(1);
        paint.setColor(Color.BLACK);
        // The source rect covers the whole rounded copy, which is shrunk into the inset rect.
        canvas.drawBitmap(output, new Rect(0, 0, width, height), next, paint);
        output.recycle();
        if (isFancy) {
            paint.setColor(borderColor);
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth); // 线条宽度
            RectF rectF = new RectF(next);
            // Unlike drawProgressArc, the arc is centred on the edge of the inset rect, so half of
            // its stroke overlaps the image.
            canvas.drawArc(rectF, 270, progress * 360 / 100, false, paint);
        }
    }

    /**
     * Prefers the drawable's current bounds and falls back to its intrinsic size; returns null
     * when neither gives a positive size, as with a ColorDrawable, whose intrinsic size is -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Rect bound = drawable.getBounds();
        if (bound != null && !bound.isEmpty()) {
            return drawToBitmap(drawable, bound.width(), bound.height());
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        return drawToBitmap(drawable, width, height);
    }

    public static Bitmap drawToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A BitmapDrawable whose bitmap was recycled cannot be drawn, so the new bitmap is freed
        // and null is returned.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
            bitmap.recycle();
            Log.e("GraphicsHelper", "getBitmap:  is recyced");
            return null;
        }
        // This changes the drawable's own bounds, so later draws of it elsewhere use width by
        // height.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: 200 by 100 scaled to 50 by 50
     * uses factors 0.25 and 0.5, with filtering on.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width) / oldWidth;
        float scaleHeight = ((float) height) / oldHeight;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
    }
}
