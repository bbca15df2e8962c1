/*
 * Stand-in for the collage library's PuzzleView (com.xiaopo.flying.puzzle, not served by Maven Central):
 * only what the app calls. Draws each picture centre-cropped into its area of the layout, and the areas'
 * lines; a touch selects the piece under it, which rotate() turns.
 */
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends View {
    private final List<Bitmap> pieces = new ArrayList<>();
    private final List<Float> degrees = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint();
    private PuzzleLayout puzzleLayout;
    private int selected = -1;
    private boolean touchEnable = true;

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(0xFFBDBDBD);
    }

    public void setPuzzleLayout(PuzzleLayout layout) {
        puzzleLayout = layout;
        invalidate();
    }

    public void addPiece(Bitmap bitmap) {
        pieces.add(bitmap);
        degrees.add(0f);
        invalidate();
    }

    /** Off: touches select no piece and reach the view's click listener instead. */
    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    /** Turns the selected piece to the given angle. */
    public void rotate(float degree) {
        if (selected >= 0) {
            degrees.set(selected, degree);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return super.onTouchEvent(event);
        }
        // Only a press selects a piece here; the pieces cannot be dragged, zoomed or swapped as in
        // the real view.
        if (event.getAction() == MotionEvent.ACTION_DOWN && puzzleLayout != null) {
            for (int i = 0; i < pieces.size(); i++) {
                if (area(i).contains(event.getX(), event.getY())) {
                    selected = i;
                }
            }
        }
        return true;
    }

    private RectF area(int index) {
        puzzleLayout.setOuterBounds(new RectF(0, 0, getWidth(), getHeight()));
        return puzzleLayout.getArea(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (puzzleLayout == null) {
            return;
        }
        for (int i = 0; i < pieces.size() && i < puzzleLayout.getAreaCount(); i++) {
            Bitmap bitmap = pieces.get(i);
            RectF area = area(i);
            float scale = Math.max(area.width() / bitmap.getWidth(), area.height() / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postScale(scale, scale);
            matrix.postRotate(degrees.get(i));
            matrix.postTranslate(area.centerX(), area.centerY());
            canvas.save();
            canvas.clipRect(area);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
        for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
            canvas.drawRect(area(i), linePaint);
        }
    }
}
