/*
 * All marks live in revokeList: an optional whole mask first, then pen and rubber strokes.
 * drawMarks replays them in order into an offscreen bitmap at the requested size, so a rubber
 * stroke also clears the mask under it. onDraw shows that bitmap tinted, and save scales it to the
 * picture and turns it white. The touch handler grows the stroke in progress, current, and appends
 * it on finger up. During a stroke, renderLoupe draws the picture and marks into one reused
 * bitmap, which the callback receives with the square around the finger.
 */
package com.lannovo.uisdk.widget.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints the subject of a picture by hand (pen and rubber strokes) over an automatic mask
 * (setMask); the marked area shows tinted. save gives the mask at the picture's size. While a
 * stroke is drawn, the callback gets the picture with the marks and the part under the finger.
 */
public class SegmentView extends View {
    /**
     * Longest side of the decoded picture; larger pictures are decoded at a power-of-two fraction
     * of their size.
     */
    private static final int MAX_SIDE = 1024;
    private static final int MARK_COLOR = 0x99FF3B30;
    /**
     * Side of the square part around the finger sent with the loupe bitmap, in view pixels.
     */
    private static final int LOUPE = 120;

    public interface Callback {
        void startTouch(Bitmap bitmap, Rect rect);

        void moveTouch(Bitmap bitmap, Rect rect);

        void endTouch(boolean isMaskEmpty);
    }

    /** One step of the marks: a pen or rubber stroke, or a whole mask. */
    public static class DrawPathBean {
        final Path path;
        final float width;
        final boolean rubber;
        /**
         * When set, the step is a whole mask stretched over the full marks area, and path is null.
         */
        final Bitmap mask;

        DrawPathBean(Path path, float width, boolean rubber) {
            this.path = path;
            this.width = width;
            this.rubber = rubber;
            this.mask = null;
        }

        DrawPathBean(Bitmap mask) {
            this.path = null;
            this.width = 0;
            this.rubber = false;
            this.mask = mask;
        }
    }

    private final List<DrawPathBean> revokeList = new ArrayList<>();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap base;
    private float paintWidth = 40;
    private boolean rubber;
    private boolean paintSizeMode;
    private Callback callback;
    private Path current;
    private Bitmap loupe;

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // SRC_IN with a colour filter keeps each marks pixel's alpha but replaces its colour with
        // MARK_COLOR, so strokes and masks of any colour show in one tint.
        layerPaint.setColorFilter(new PorterDuffColorFilter(MARK_COLOR, PorterDuff.Mode.SRC_IN));
    }

    public void setBaseMedia(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longest side divided by it is at most MAX_SIDE: e.g. 4000
        // px goes 4000, 2000, then 1000 at sample 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // base is null when the file can't be decoded; save then uses the view's size, and the
        // loupe shows black under the marks.
        base = BitmapFactory.decodeFile(path, options);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Starts the marks from a mask (marked where not transparent), dropping earlier marks. */
    public void setMask(Bitmap mask, boolean invalidate) {
        // The mask becomes the first and only step, so earlier strokes are dropped with it.
        revokeList.clear();
        revokeList.add(new DrawPathBean(mask));
        if (invalidate) {
            invalidate();
        }
    }

    public List<DrawPathBean> getRevokeList() {
        return revokeList;
    }

    public void enableRubber(boolean rubber) {
        this.rubber = rubber;
    }

    public void setPaintWidth(float width) {
        paintWidth = width;
        invalidate();
    }

    /** Shows the pen's size in the middle of the view while it is being chosen. */
    public void beginPaintSizeMode() {
        paintSizeMode = true;
        invalidate();
    }

    public void endPaintSizeMode() {
        paintSizeMode = false;
        invalidate();
    }

    public void reset() {
        revokeList.clear();
        current = null;
        invalidate();
    }

    /**
     * The marks as a mask at the picture's size (or the view's, when viewSize): white where
     * marked, or, when inverse, white where not marked. Null when nothing is marked.
     */
    public Bitmap save(boolean inverse, boolean viewSize) {
        // Returns null only when there are no steps or the view has no size. Marks that were all
        // rubbed out still give a transparent mask, or with inverse an all-white one.
        if (revokeList.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // Marks are always drawn at view size and then stretched, with filtering, to the output
        // size.
        Bitmap marks = drawMarks(getWidth(), getHeight());
        int width = viewSize || base == null ? getWidth() : base.getWidth();
        int height = viewSize || base == null ? getHeight() : base.getHeight();
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (inverse) {
            canvas.drawColor(Color.WHITE);
            // DST_OUT removes the white where the marks are opaque, leaving white only where
            // nothing is marked.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            // SRC_IN with white keeps each marks pixel's alpha but makes it white.
            paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(marks, null, new Rect(0, 0, width, height), paint);
        marks.recycle();
        return mask;
    }

    /** The marks (opaque where marked) at the given size. */
    private Bitmap drawMarks(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (DrawPathBean bean : revokeList) {
            drawBean(canvas, bean, width, height);
        }
        if (current != null) {
            drawBean(canvas, new DrawPathBean(current, paintWidth, rubber), width, height);
        }
        return bitmap;
    }

    private void drawBean(Canvas canvas, DrawPathBean bean, int width, int height) {
        if (bean.mask != null) {
            // Drawn with no paint, so the mask's own pixels are copied, stretched to the given
            // size; later steps draw over them.
            canvas.drawBitmap(bean.mask, null, new Rect(0, 0, width, height), null);
            return;
        }
        strokePaint.setStrokeWidth(bean.width);
        strokePaint.setColor(Color.WHITE);
        // CLEAR makes the stroke's pixels transparent, erasing earlier strokes and the mask alike.
        strokePaint.setXfermode(bean.rubber ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        canvas.drawPath(bean.path, strokePaint);
        // Reset because the paint is shared with the size circle that onDraw draws.
        strokePaint.setXfermode(null);
    }

    /** True when no pixel of the marks is marked. */
    private boolean isMarksEmpty() {
        if (getWidth() == 0 || getHeight() == 0) {
            return revokeList.isEmpty();
        }
        Bitmap marks = drawMarks(getWidth(), getHeight());
        // One int per pixel, e.g. over two million for a 1080x1920 view; any pixel with non-zero
        // alpha counts as marked.
        int[] pixels = new int[marks.getWidth() * marks.getHeight()];
        marks.getPixels(pixels, 0, marks.getWidth(), 0, 0, marks.getWidth(), marks.getHeight());
        marks.recycle();
        for (int pixel : pixels) {
            if (Color.alpha(pixel) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap marks = drawMarks(getWidth(), getHeight());
        // Only the tinted marks are drawn here; the picture itself is drawn only into the loupe.
        canvas.drawBitmap(marks, 0, 0, layerPaint);
        marks.recycle();
        if (paintSizeMode) {
            strokePaint.setStrokeWidth(2);
            strokePaint.setColor(Color.WHITE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, paintWidth / 2, strokePaint);
        }
    }

    /** The picture with the marks at the view's size, and the part around (x, y). */
    private Rect renderLoupe(float x, float y) {
        if (loupe == null || loupe.isRecycled()) {
            // Made once per stroke and reused on each move; onTouchEvent drops it at finger up, so
            // the next stroke gets a new one.
            loupe = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(loupe);
        canvas.drawColor(Color.BLACK);
        if (base != null) {
            // The picture is stretched to the view's full size, the same area the marks are drawn
            // at.
            canvas.drawBitmap(base, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        Bitmap marks = drawMarks(getWidth(), getHeight());
        canvas.drawBitmap(marks, 0, 0, layerPaint);
        marks.recycle();
        // A LOUPE-sized square centred on the finger, pushed back inside the view: in a 1080 px
        // wide view, x = 30 gives left 0 and x = 1070 gives left 960.
        int left = (int) Math.max(0, Math.min(getWidth() - LOUPE, x - LOUPE / 2f));
        int top = (int) Math.max(0, Math.min(getHeight() - LOUPE, y - LOUPE / 2f));
        return new Rect(left, top, Math.min(getWidth(), left + LOUPE), Math.min(getHeight(), top + LOUPE));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(x, y);
                if (callback != null) {
                    Rect rect = renderLoupe(x, y);
                    callback.startTouch(loupe, rect);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return false;
                }
                current.lineTo(x, y);
                if (callback != null) {
                    Rect rect = renderLoupe(x, y);
                    callback.moveTouch(loupe, rect);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current == null) {
                    return false;
                }
                current.lineTo(x, y);
                // The stroke is added even when the finger did not move.
                revokeList.add(new DrawPathBean(current, paintWidth, rubber));
                current = null;
                // The bitmap handed to the callback is not recycled here; the next stroke renders
                // into a fresh one.
                loupe = null;
                if (callback != null) {
                    // Worked out from all steps, so a stroke that rubbed out the last marked
                    // pixels reports true.
                    callback.endTouch(isMarksEmpty());
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
