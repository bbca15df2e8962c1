/*
 * Each setter stores its value and redraws. When checked, onDraw paints the shape twice: first
 * full size in blue, then in the swatch colour, shrunk by the ring width. This leaves a blue
 * border.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch of one color, drawn as a circle (mode 1) or a square, with a ring when checked.
 */
public class ColorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;
    /**
     * 1 draws a circle; any other value, including the default 0, draws a square.
     */
    private int mode;
    private boolean checked;

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The ring is an eighth of the smaller side. Example: an 80x80 view gives a 10 px blue
        // border.
        float ring = checked ? Math.min(w, h) / 8 : 0;
        if (checked) {
            paint.setColor(0xFF2F80ED);
            drawShape(canvas, 0, w, h);
        }
        paint.setColor(color);
        drawShape(canvas, ring, w, h);
    }

    private void drawShape(Canvas canvas, float inset, float w, float h) {
        if (mode == 1) {
            // The inset shrinks the radius for a circle, and each edge for a square.
            canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2 - inset, paint);
        } else {
            canvas.drawRect(inset, inset, w - inset, h - inset, paint);
        }
    }
}
