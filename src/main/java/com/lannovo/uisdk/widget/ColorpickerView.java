/*
 * setOriginalDrawable maps the bitmap into a rectangle in view pixels and puts the marker at its
 * centre. Each touch event moves the marker and samples the bitmap pixel under it through colorAt,
 * then redraws. DOWN and MOVE go to onColorSelected, while UP or CANCEL go to onTouchUp, each with
 * the sampled colour.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The eyedropper: it shows a picture, and the colour under the finger is told while moving and
 * once more when the finger lifts.
 */
public class ColorpickerView extends View {

    public interface ColorListener {
        void onColorSelected(int color);

        void onTouchUp(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF showRect = new RectF();
    private Bitmap bitmap;
    private ColorListener listener;
    /**
     * Centre of the marker ring, in view pixels.
     */
    private float pointX, pointY;
    /**
     * Last sampled colour: white until the first touch, and returned unchanged by colorAt when
     * there is nothing to sample.
     */
    private int color = Color.WHITE;

    public ColorpickerView(Context context) {
        this(context, null);
    }

    public ColorpickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    /** Shows bitmap in the part rect (fractions 0..1) of a width x height area. */
    public void setOriginalDrawable(Bitmap bitmap, int degrees, RectF rect, int width, int height) {
        this.bitmap = bitmap;
        // Converts fractions to view pixels. Example: rect (0.1, 0.2, 0.9, 0.8) in a 1000x500 area
        // gives (100, 100, 900, 400).
        showRect.set(rect.left * width, rect.top * height, rect.right * width, rect.bottom * height);
        pointX = showRect.centerX();
        pointY = showRect.centerY();
        invalidate();
    }

    private int colorAt(float x, float y) {
        if (bitmap == null || showRect.isEmpty()) {
            return color;
        }
        // Maps the view position proportionally into the bitmap. Example: a show rect 800 px wide
        // starting at 100, a 400 px wide bitmap and x = 500 give bx = 0.5 * 400 = 200.
        int bx = (int) ((x - showRect.left) / showRect.width() * bitmap.getWidth());
        int by = (int) ((y - showRect.top) / showRect.height() * bitmap.getHeight());
        // Clamping makes a touch outside the picture read the nearest edge pixel, rather than
        // giving getPixel an out-of-range index.
        bx = Math.max(0, Math.min(bitmap.getWidth() - 1, bx));
        by = Math.max(0, Math.min(bitmap.getHeight() - 1, by));
        return bitmap.getPixel(bx, by);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // A null source rect draws the whole bitmap stretched into showRect.
            canvas.drawBitmap(bitmap, null, showRect, null);
        }
        paint.setColor(color);
        // The marker is a 40 px ring stroked in the picked colour.
        canvas.drawCircle(pointX, pointY, 40, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pointX = event.getX();
        pointY = event.getY();
        color = colorAt(pointX, pointY);
        invalidate();
        if (listener != null) {
            int action = event.getActionMasked();
            // The masked action is used, so a second finger going down or up is reported as
            // onColorSelected.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.onTouchUp(color);
            } else {
                listener.onColorSelected(color);
            }
        }
        // Consuming the gesture keeps MOVE and UP coming to this view.
        return true;
    }
}
