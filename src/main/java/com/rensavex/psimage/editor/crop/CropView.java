/*
 * Stores every point, every stroke and the shape's place in picture pixels. matrix maps the
 * picture into the view and inverse maps touches back, so refitting after a size change moves
 * nothing. A start method picks the tool and clears earlier work, and touches are ignored until a
 * tool is picked. Touch-up events become steps, areaPath turns the steps into a closed path, and
 * saveTo masks the picture with that path or with the shape.
 */
package com.rensavex.psimage.editor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cut-out view: the picture fitted in the view, and the area to keep marked on it by tapped
 * points (a polygon), by hand-drawn closed strokes, or by a shape (a drawable whose opaque pixels
 * keep) that is dragged over the picture. Points and strokes are steps that undo and redo take
 * back and give again. saveTo writes the area's bounds, transparent outside the area.
 */
public class CropView extends View {

    public interface OnActionListener {
        void onAction(View view);
    }

    /**
     * The tool in use. Only one is active at a time, and each start drops the work of the one
     * before.
     */
    private static final int IDLE = 0, POINT = 1, MANUAL = 2, SHAPE = 3;

    private int mode = IDLE;
    private Bitmap bitmap;
    private Bitmap shape;
    /** Where the shape lies, in picture pixels. */
    private final RectF shapeRect = new RectF();
    /** Point mode: one point a step; manual mode: one stroke a step. In picture pixels. */
    private final List<List<PointF>> steps = new ArrayList<>();
    /**
     * Steps taken back by undo, newest last; any new step clears them.
     */
    private final List<List<PointF>> undone = new ArrayList<>();
    /**
     * The stroke being drawn in manual mode; null between strokes.
     */
    private List<PointF> stroke;
    /**
     * Previous touch point in picture pixels; a shape drag moves by the difference from it.
     */
    private float lastX, lastY;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private OnActionListener listener;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.YELLOW);
        // 3 dp in screen pixels; drawLine converts it into picture pixels while drawing.
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        // The shape is half transparent only on screen; saveTo draws it with its own opaque paint.
        shapePaint.setAlpha(128);
    }

    public void setBitmap(Bitmap bitmap) {
        // The old picture is not recycled here. reset drops the steps made on it, and fit
        // recomputes the mapping for the new size.
        this.bitmap = bitmap;
        reset();
        fit();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void startPointMode() {
        start(POINT);
    }

    public void startManualMode() {
        start(MANUAL);
    }

    /** Lays the shape of the drawable over the middle of the picture, 4/5 of its shorter side. */
    public void setShape(int resId) {
        // start(SHAPE) clears the old shape before the decode. For a 1000×600 picture and a
        // 200×100 shape: side 480, scale 2.4, giving a 480×240 shape at left 260, top 180. If
        // decoding fails, shape stays null and hasArea is false.
        start(SHAPE);
        shape = BitmapFactory.decodeResource(getResources(), resId);
        if (bitmap != null && shape != null) {
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.8f;
            float scale = side / Math.max(shape.getWidth(), shape.getHeight());
            float w = shape.getWidth() * scale, h = shape.getHeight() * scale;
            float left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
            shapeRect.set(left, top, left + w, top + h);
        }
        invalidate();
    }

    private void start(int mode) {
        // reset sets mode to IDLE, so the new mode must be set after it.
        reset();
        this.mode = mode;
    }

    public boolean isIdle() {
        return mode == IDLE;
    }

    public boolean hasArea() {
        // In shape mode an area counts as soon as the shape is loaded, wherever it has been
        // dragged; saveTo can still return null if the shape lies outside the picture.
        if (mode == SHAPE) {
            return shape != null && bitmap != null;
        }
        return !areaPath().isEmpty();
    }

    public boolean canUndo() {
        // Only points and strokes are steps, so in shape mode there is nothing to undo.
        return !steps.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            undone.add(steps.remove(steps.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (canRedo()) {
            steps.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    /** Back to no tool: the steps and the shape are dropped. */
    public void reset() {
        // Leaves the picture and the mapping as they are.
        mode = IDLE;
        steps.clear();
        undone.clear();
        stroke = null;
        shape = null;
        invalidate();
    }

    public void release() {
        reset();
        if (bitmap != null) {
            // After this the view draws nothing until setBitmap is called again.
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Writes the picture inside the area, cut to the area's bounds, as a PNG. Returns the file's
     * path, or null when there is no area or the file can't be written.
     */
    public String saveTo(File des) {
        if (bitmap == null || !hasArea()) {
            return null;
        }
        // A full-size transparent layer. The mask is drawn opaque first, then SRC_IN draws the
        // picture only where the mask has alpha, so anti-aliased edges come out partly
        // transparent.
        Bitmap cut = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF bounds = new RectF();
        if (mode == SHAPE) {
            canvas.drawBitmap(shape, null, shapeRect, paint);
            bounds.set(shapeRect);
        } else {
            Path path = areaPath();
            canvas.drawPath(path, paint);
            path.computeBounds(bounds, true);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Rect r = new Rect();
        // roundOut widens the bounds to whole pixels, then intersect clips them to the picture:
        // bounds of -0.4..99.6 become 0..100. A shape dragged wholly off the picture leaves no
        // overlap, and the method returns null.
        bounds.roundOut(r);
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(cut, r.left, r.top, r.width(), r.height());
        File dir = des.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(des)) {
            out.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            return null;
        }
        return des.getPath();
    }

    /** Point mode: the polygon of the points (3 or more); manual mode: the closed strokes. */
    private Path areaPath() {
        // Point mode joins all points, in tap order, into one polygon, which needs three points.
        // Manual mode unions each closed stroke of three or more points, so overlapping strokes
        // merge into one area.
        Path area = new Path();
        if (mode == POINT) {
            if (steps.size() >= 3) {
                List<PointF> points = new ArrayList<>();
                for (List<PointF> step : steps) {
                    points.addAll(step);
                }
                area.addPath(polygon(points));
            }
        } else if (mode == MANUAL) {
            for (List<PointF> step : steps) {
                if (step.size() >= 3) {
                    area.op(polygon(step), Path.Op.UNION);
                }
            }
        }
        return area;
    }

    /**
     * Expects at least one point; close joins the last point back to the first.
     */
    private static Path polygon(List<PointF> points) {
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        path.close();
        return path;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** The picture fitted in the middle of the view. */
    private void fit() {
        matrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // The smaller ratio makes the whole picture fit: a 4000×3000 picture in a 1080×1920
            // view scales by 0.27 to 1080×810 and is moved down 555 to centre it. With no picture
            // or no view size, the matrix stays identity.
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        }
        matrix.invert(inverse);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == IDLE || bitmap == null) {
            // Returning false in idle mode lets the touch go to other views.
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        // Clamped so that a touch beside the picture lands on its edge.
        p[0] = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
        p[1] = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == MANUAL) {
                    stroke = new ArrayList<>();
                    stroke.add(new PointF(p[0], p[1]));
                }
                lastX = p[0];
                lastY = p[1];
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MANUAL && stroke != null) {
                    stroke.add(new PointF(p[0], p[1]));
                } else if (mode == SHAPE) {
                    // The shape moves by the change since the last event. Its rect is not clamped,
                    // so it can leave the picture.
                    shapeRect.offset(p[0] - lastX, p[1] - lastY);
                }
                lastX = p[0];
                lastY = p[1];
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (mode == POINT) {
                    // Each tap is its own step, so undo removes taps one at a time.
                    addStep(Collections.singletonList(new PointF(p[0], p[1])));
                } else if (mode == MANUAL && stroke != null) {
                    stroke.add(new PointF(p[0], p[1]));
                    // Strokes under three points, such as a tap, are dropped and add no step.
                    if (stroke.size() >= 3) {
                        addStep(stroke);
                    }
                    stroke = null;
                }
                invalidate();
                // Sent after each touch-up in any tool, including the end of a shape drag.
                if (listener != null) {
                    listener.onAction(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void addStep(List<PointF> step) {
        // A new step makes the undone ones unreachable, so redo history is cleared.
        steps.add(step);
        undone.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.save();
        // From here on, drawing is in picture pixels, the same space as the steps and shapeRect.
        canvas.concat(matrix);
        if (mode == SHAPE && shape != null) {
            canvas.drawBitmap(shape, null, shapeRect, shapePaint);
        }
        for (List<PointF> step : steps) {
            drawLine(canvas, step);
        }
        if (stroke != null) {
            drawLine(canvas, stroke);
        }
        // With two or more taps, the closed outline joining them is drawn over the single dots.
        if (mode == POINT && steps.size() > 1) {
            List<PointF> points = new ArrayList<>();
            for (List<PointF> step : steps) {
                points.addAll(step);
            }
            drawLine(canvas, points);
        }
        canvas.restore();
    }

    private void drawLine(Canvas canvas, List<PointF> points) {
        float[] scale = new float[9];
        matrix.getValues(scale);
        float width = linePaint.getStrokeWidth();
        // Divides by the X scale so the line keeps its screen width after concat: at scale 0.27 a
        // 9-pixel width becomes about 33 picture pixels. The width is restored afterwards.
        linePaint.setStrokeWidth(width / scale[Matrix.MSCALE_X]);
        if (points.size() == 1) {
            // A lone point is drawn as a ring whose radius equals the line width.
            canvas.drawCircle(points.get(0).x, points.get(0).y, linePaint.getStrokeWidth(), linePaint);
        } else {
            // polygon closes the path, so an unfinished stroke is also drawn closed.
            canvas.drawPath(polygon(points), linePaint);
        }
        linePaint.setStrokeWidth(width);
    }
}
