/*
 * setBitmap stores a bitmap and a source rect. onDraw scales that rect to fit the view, centred
 * with its proportions kept, and frames it.
 */
package com.lannovo.uisdk.widget.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A small window over the picture that shows, enlarged, the part being marked (setBitmap: the
 * picture and the part of it to show), framed by a white border.
 */
public class FloatSegmentView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private final Rect source = new Rect();

    public FloatSegmentView(Context context) {
        this(context, null);
    }

    public FloatSegmentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(4);
    }

    public void setBitmap(Bitmap bitmap, Rect rect) {
        Bitmap old = this.bitmap;
        this.bitmap = bitmap;
        source.set(rect);
        // The view owns the bitmaps it is given: a replaced bitmap is recycled unless it is the
        // same object, so the same bitmap can be passed again on every move.
        if (old != null && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
        invalidate();
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled() || source.isEmpty()) {
            return;
        }
        // Fits the source inside the view: e.g. a 120x120 part in a 300x200 view scales by 200/120
        // into (50,0,250,200).
        float scale = Math.min(getWidth() * 1f / source.width(), getHeight() * 1f / source.height());
        float w = source.width() * scale;
        float h = source.height() * scale;
        RectF dst = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(bitmap, source, dst, bitmapPaint);
        // The border is drawn over the edge of the enlarged part.
        canvas.drawRect(dst, borderPaint);
    }
}
