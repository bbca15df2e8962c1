/*
 * Touch events build the path in progress, current, which is redrawn each frame with the present
 * type, colour and width. On finger up it is frozen into a Step and appended to steps, the list
 * that onDraw, getBitmap, getClipRect and revoke all read. Free strokes grow by lineTo, while
 * straight lines and shapes are rebuilt from the down point to the finger on each move. Every Step
 * carries its own colour and width, so later pen changes affect only new marks. Callbacks report
 * the start, progress and end of a mark and whether anything is left to revoke.
 */
package com.lannovo.uisdk.widget.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.lannovo.uisdk.widget.doodle.bean.Mode;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks areas of a picture with strokes (a free pen, a rubber that clears, a closed noose) and
 * filled shapes (rectangle, oval, triangle). Each finished mark is one revoke step; getBitmap
 * draws a list of steps at the view's size, getClipRect bounds the marks.
 */
public class DoodleView extends View {

    public enum GRAPH_TYPE {
        /** The free pen (a stroke). */
        NONE,
        /**
         * A straight line from the down point to the finger, drawn as a stroke.
         */
        LINE,
        /**
         * Drawn with CLEAR, wiping the marks under it.
         */
        ERASER,
        /**
         * A free path, closed at finger up and filled.
         */
        NOOSE,
        RECT_FILL,
        OVAL,
        TRIANGLE
    }

    public interface DoodleCallback {
        void onDrawStart();

        void onDrawing();

        void onDrawComplete(boolean draw);

        void onMsg(String msg);

        void onRevertStateChanged(boolean canRevert);
    }

    /** One finished mark. */
    private static class Step {
        final GRAPH_TYPE type;
        final Path path;
        final int color;
        final float width;

        Step(GRAPH_TYPE type, Path path, int color, float width) {
            this.type = type;
            this.path = path;
            this.color = color;
            this.width = width;
        }
    }

    /**
     * Holds only Step objects, oldest first, though it is typed as Object; getRevokeList hands out
     * this same list, not a copy.
     */
    private final List<Object> steps = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GRAPH_TYPE graphType = GRAPH_TYPE.NONE;
    private Mode mode = Mode.DOODLE_MODE;
    private int paintColor = Color.RED;
    private float paintWidth = 40;
    private boolean editable = true;
    private DoodleCallback callBack;
    private Path current;
    private float startX, startY;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The view draws into a software layer, so CLEAR strokes make this view's own pixels
        // transparent.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setGraphType(GRAPH_TYPE graphType) {
        this.graphType = graphType;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setPaintWidth(float width) {
        paintWidth = width;
    }

    public float getPaintWidth() {
        return paintWidth;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setCallBack(DoodleCallback callBack) {
        this.callBack = callBack;
    }

    /** The finished marks, oldest first. */
    public List<Object> getRevokeList() {
        // The live list: changing it changes what the view draws and what revoke removes.
        return steps;
    }

    public int getRevokeSize() {
        return steps.size();
    }

    public boolean isEmpty() {
        return steps.isEmpty();
    }

    public void reset() {
        steps.clear();
        current = null;
        if (callBack != null) {
            callBack.onRevertStateChanged(false);
        }
        invalidate();
    }

    /** Takes back the last mark. */
    public void revoke() {
        if (!steps.isEmpty()) {
            // Only the newest step is removed; the listener then learns whether any remain.
            steps.remove(steps.size() - 1);
            if (callBack != null) {
                callBack.onRevertStateChanged(!steps.isEmpty());
            }
            invalidate();
        }
    }

    /**
     * The given earlier marks (revoke steps of this view) and the view's own marks, drawn at the
     * view's size.
     */
    public Bitmap getBitmap(List<Object> revokeList) {
        // Math.max(1, ...) lets this run before layout, giving a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (revokeList != null) {
            for (Object step : revokeList) {
                // Step does not define equals, so contains matches by identity. Passing this
                // view's own list therefore draws each step once, and entries that are not Step
                // are skipped.
                if (step instanceof Step && !steps.contains(step)) {
                    drawStep(canvas, (Step) step);
                }
            }
        }
        // This view's marks go last, above the given ones, so an eraser step here also clears
        // given marks under it.
        for (Object step : steps) {
            drawStep(canvas, (Step) step);
        }
        return bitmap;
    }

    /**
     * The view's area the marks cover, the one being drawn included (padded by the pen's half
     * width), in view pixels.
     */
    public Rect getClipRect() {
        // all starts empty, and RectF.union replaces an empty rect outright, so the first
        // non-empty bounds become the start.
        RectF all = new RectF();
        RectF bounds = new RectF();
        for (Object o : steps) {
            Step step = (Step) o;
            step.path.computeBounds(bounds, true);
            // Pads by half the stroke width: e.g. a line from (10,10) to (110,10) at width 40
            // gives (-10,-10,130,30), which the clip to the view turns into (0,0,130,30).
            bounds.inset(-step.width / 2, -step.width / 2);
            all.union(bounds);
        }
        if (current != null) {
            current.computeBounds(bounds, true);
            bounds.inset(-paintWidth / 2, -paintWidth / 2);
            all.union(bounds);
        }
        Rect rect = new Rect();
        all.roundOut(rect);
        // The rect is empty when there are no marks or none lie inside the view.
        if (!rect.intersect(0, 0, getWidth(), getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Object step : steps) {
            drawStep(canvas, (Step) step);
        }
        if (current != null) {
            // The mark in progress uses the current settings, so a pen change during a stroke
            // shows at once.
            drawStep(canvas, new Step(graphType, current, paintColor, paintWidth));
        }
    }

    private void drawStep(Canvas canvas, Step step) {
        // The paint is shared, so the xfermode left by an eraser step is cleared before each step.
        paint.setXfermode(null);
        paint.setColor(step.color);
        paint.setStrokeWidth(step.width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        switch (step.type) {
            case ERASER:
                paint.setStyle(Paint.Style.STROKE);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
            case NOOSE:
            case RECT_FILL:
            case OVAL:
            case TRIANGLE:
                paint.setStyle(Paint.Style.FILL);
                break;
            default:
                paint.setStyle(Paint.Style.STROKE);
                break;
        }
        canvas.drawPath(step.path, paint);
    }

    private Path shape(float x, float y) {
        Path path = new Path();
        // Normalised, so a drag in any direction gives left <= right and top <= bottom.
        RectF rect = new RectF(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
        switch (graphType) {
            case RECT_FILL:
                path.addRect(rect, Path.Direction.CW);
                break;
            case OVAL:
                path.addOval(rect, Path.Direction.CW);
                break;
            case TRIANGLE:
                path.moveTo(rect.centerX(), rect.top);
                path.lineTo(rect.right, rect.bottom);
                path.lineTo(rect.left, rect.bottom);
                path.close();
                break;
            default:
                path.moveTo(startX, startY);
                path.lineTo(x, y);
                break;
        }
        return path;
    }

    private boolean isShape() {
        return graphType == GRAPH_TYPE.RECT_FILL || graphType == GRAPH_TYPE.OVAL
                || graphType == GRAPH_TYPE.TRIANGLE || graphType == GRAPH_TYPE.LINE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No events are taken when the view is not editable or has no mode, so touches pass on to
        // views underneath.
        if (!editable || mode == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                current = new Path();
                current.moveTo(x, y);
                if (callBack != null) {
                    callBack.onDrawStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that was not preceded by a down in this view is not taken.
                if (current == null) {
                    return false;
                }
                if (isShape()) {
                    // A fresh path is built on each move, so the shape follows the finger instead
                    // of piling up copies.
                    current = shape(x, y);
                } else {
                    current.lineTo(x, y);
                }
                if (callBack != null) {
                    callBack.onDrawing();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current == null) {
                    return false;
                }
                if (isShape()) {
                    current = shape(x, y);
                } else {
                    current.lineTo(x, y);
                    if (graphType == GRAPH_TYPE.NOOSE) {
                        current.close();
                    }
                }
                // The mark is kept when the finger ends away from where it went down, and always
                // for the free pen. E.g. a rectangle dragged out and back to its start point is
                // dropped, while a pen tap is kept.
                boolean draw = x != startX || y != startY || graphType == GRAPH_TYPE.NONE;
                if (draw) {
                    steps.add(new Step(graphType, current, paintColor, paintWidth));
                }
                current = null;
                if (callBack != null) {
                    // onDrawComplete says whether a step was added; the revert state is sent after
                    // every finger up, even when nothing changed.
                    callBack.onDrawComplete(draw);
                    callBack.onRevertStateChanged(!steps.isEmpty());
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
