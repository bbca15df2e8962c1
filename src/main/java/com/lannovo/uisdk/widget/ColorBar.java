/*
 * Splits the width into COLORS.length + 1 equal cells. Cell 0 is the "none" swatch, a light grey
 * circle with a red slash, and cell i shows COLORS[i - 1]. The field selected holds a cell index,
 * so taps and setColor share one marking rule. Only a tap (lifting the finger) calls the callback;
 * setColor just moves the mark.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour swatches: the first cell is "none", the others are colours. A tap selects a cell
 * and tells the callback; setColor marks the cell of that colour, or none when no cell holds it
 * (0 and -2 clear the mark).
 */
public class ColorBar extends View {

    public interface Callback {
        void onColor(int color);

        void onNone();
    }

    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, 0xFFE53935, 0xFFFF9800,
            0xFFFFEB3B, 0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFFFF80AB, 0xFF795548};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Callback callback;
    /**
     * Cell index, not colour index: 0 is "none", i is COLORS[i - 1], and -1 means no cell is
     * marked.
     */
    private int selected = -1;

    public ColorBar(Context context) {
        this(context, null);
    }

    public ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Never marks cell 0 and never calls the callback. Any value not in COLORS leaves selected at
     * -1, so the ring disappears.
     */
    public void setColor(int color) {
        selected = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                // The +1 skips the "none" cell. If a colour appeared twice, the last match would
                // win.
                selected = i + 1;
            }
        }
        invalidate();
    }

    private float cellWidth() {
        // Thirteen cells. A 390 px wide bar gives 30 px per cell.
        return getWidth() / (float) (COLORS.length + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = cellWidth();
        float cy = getHeight() / 2f;
        // The swatch radius is 70% of half the smaller of cell width and view height. Example: a
        // 30 px cell in a 40 px tall view gives 10.5 px.
        float r = Math.min(w, getHeight()) / 2f * 0.7f;
        for (int i = 0; i <= COLORS.length; i++) {
            float cx = w * i + w / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == 0 ? Color.LTGRAY : COLORS[i - 1]);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            // One stroke width serves both the red slash of cell 0 and the selection ring.
            paint.setStrokeWidth(r / 5f);
            if (i == 0) {
                paint.setColor(Color.RED);
                canvas.drawLine(cx - r * 0.7f, cy + r * 0.7f, cx + r * 0.7f, cy - r * 0.7f, paint);
            }
            // The ring is drawn at 1.3 times the radius so it lies outside the swatch.
            if (i == selected) {
                paint.setColor(0xFFFFA7B8);
                canvas.drawCircle(cx, cy, r * 1.3f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Picks the cell under the finger. Math.max(1f, ...) avoids dividing by zero when the
            // view has no width. Math.min keeps a lift at the right edge inside the last cell.
            // Example: x = 95 with 30 px cells gives cell 3, which is COLORS[2] (grey).
            int index = Math.min((int) (event.getX() / Math.max(1f, cellWidth())), COLORS.length);
            selected = index;
            invalidate();
            if (callback != null) {
                if (index == 0) {
                    callback.onNone();
                } else {
                    callback.onColor(COLORS[index - 1]);
                }
            }
            // Reports the tap as a click, so click listeners and accessibility see it.
            performClick();
        }
        // Consumes every event, including DOWN, so the view goes on to receive the UP of the
        // gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
