/*
 * Sets the background colour directly. On each selection change it redraws, and after the children
 * are drawn it strokes an amber border inside the edges.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A list item's frame: its background colour, and a border drawn over the content while the item
 * is selected.
 */
public class ExtListItemStyle extends FrameLayout {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExtListItemStyle(Context context) {
        this(context, null);
    }

    public ExtListItemStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(0xFFFFC107);
        // ViewGroups skip their own drawing by default; this clears that flag.
        setWillNotDraw(false);
    }

    public void setBGColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Redraws so the border appears or disappears as the selection changes.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the border sits on top of the content.
        super.dispatchDraw(canvas);
        if (isSelected()) {
            // Insetting by half the stroke keeps the whole line inside the bounds. Example:
            // density 2 gives a 4 px stroke and a 2 px inset.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
