/*
 * Stand-in for the PhotoEditor library (ja.burhanrashid52.photoeditor, JCenter only, not served), under the
 * names the old editor calls it by: the editing surface: the source picture, the brush layer over it, then the added
 * texts and images.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditorView extends FrameLayout {
    private final ImageView source;
    final BrushView brush;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        source.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        brush = new BrushView(context);
        addView(brush, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return source;
    }

    /** The brush layer: while enabled a touch draws the shape (or erases) with the current paint. */
    static class BrushView extends View {
        final List<Path> paths = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();
        boolean enabled;
        boolean erasing;
        l shape = l.BRUSH;
        int color = Color.BLACK;
        int opacity = 255;
        float brushSize = 25;
        float eraserSize = 50;
        Runnable onStroke;
        private float startX;
        private float startY;

        BrushView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!enabled) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                if (erasing) {
                    paint.setStrokeWidth(eraserSize);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                } else {
                    paint.setStrokeWidth(brushSize);
                    paint.setColor(color);
                    paint.setAlpha(opacity);
                }
                Path path = new Path();
                path.moveTo(x, y);
                startX = x;
                startY = y;
                paths.add(path);
                paints.add(paint);
            } else if (!paths.isEmpty()) {
                Path path = paths.get(paths.size() - 1);
                if (erasing || shape == l.BRUSH) {
                    path.lineTo(x, y);
                } else {
                    path.reset();
                    RectF box = new RectF(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                    if (shape == l.LINE) {
                        path.moveTo(startX, startY);
                        path.lineTo(x, y);
                    } else if (shape == l.OVAL) {
                        path.addOval(box, Path.Direction.CW);
                    } else {
                        path.addRect(box, Path.Direction.CW);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP && onStroke != null) {
                    onStroke.run();
                }
            }
            invalidate();
            return true;
        }

        void clear() {
            paths.clear();
            paints.clear();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            for (int i = 0; i < paths.size(); i++) {
                canvas.drawPath(paths.get(i), paints.get(i));
            }
            canvas.restoreToCount(layer);
        }
    }
}
