/*
 * An image view that, while checked, draws a pink rectangular frame on top of the image.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A material's cover, framed while checked.
 */
public class ExtRoundRectSimpleDraweeView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public ExtRoundRectSimpleDraweeView(Context context) {
        this(context, null);
    }

    public ExtRoundRectSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFA7B8);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the frame covers its edges.
        super.onDraw(canvas);
        if (checked) {
            // The frame is a twentieth of the width, at least 2 px. Example: a 120 px wide view
            // gives 6 px, drawn 3 px in so the stroke stays inside.
            float w = Math.max(2f, getWidth() / 20f);
            paint.setStrokeWidth(w);
            canvas.drawRect(w / 2, w / 2, getWidth() - w / 2, getHeight() - w / 2, paint);
        }
    }
}
