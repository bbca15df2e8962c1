/*
 * Keeps the sharp area's centre as fractions of the width and height, and its size as transition
 * times the shorter side, so one area maps onto the view and onto a mask of any size. Dragging
 * moves the centre and redraws. onDraw and save both get their soft-edged shader from shader:
 * onDraw uses it to dim the blurred part of the view, and save uses it to paint the mask. setBase
 * gives save the picture's size; without it the mask takes the view's size.
 */
package com.lannovo.uisdk.widget.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The sharp area of a background blur, over the picture: a circle or a horizontal band that the
 * user drags, sized by the transition (0..1 of the picture's shorter side). save writes the blur
 * mask at the picture's size: opaque where the picture is blurred, clear in the sharp area, with a
 * soft edge.
 */
public class BlurView extends View {
    /**
     * Longest side of the saved mask: e.g. a 4000x3000 picture gives a 1024x768 mask with the same
     * proportions.
     */
    private static final int MAX_MASK_SIDE = 1024;

    public enum Type {
        circle,
        rect
    }

    public interface Callback {
        void onTouchDown();

        void onTouchUp();
    }

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Type type = Type.circle;
    private float transition = 0.3f;
    private float blur;
    private float centerX = 0.5f, centerY = 0.5f;
    private boolean showUI;
    /**
     * The picture's size from setBase; while it is not positive, save uses the view's size
     * instead.
     */
    private int baseWidth, baseHeight;
    private Callback callback;
    private float lastX, lastY;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x66000000);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3);
    }

    /** The picture the mask is made for (its size). */
    public void setBase(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the picture's size is read and no bitmap is made, so a
        // large picture costs no memory here.
        BitmapFactory.decodeFile(path, options);
        baseWidth = options.outWidth;
        baseHeight = options.outHeight;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setType(Type type) {
        this.type = type;
        invalidate();
    }

    public void setTransition(float transition) {
        // Kept within 0.05..1, e.g. 1.4 becomes 1 and 0 becomes 0.05, so the sharp area never
        // vanishes.
        this.transition = Math.max(0.05f, Math.min(1f, transition));
        invalidate();
    }

    public float getTransition() {
        return transition;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }

    public float getBlur() {
        return blur;
    }

    /** Shows or hides the sharp area's outline. */
    public void drawUI(boolean show) {
        showUI = show;
        invalidate();
    }

    public void recycle() {
        callback = null;
    }

    /** Writes the mask (PNG) for the picture; false when it could not be written. */
    public boolean save(String path) {
        int width = baseWidth > 0 ? baseWidth : Math.max(1, getWidth());
        int height = baseHeight > 0 ? baseHeight : Math.max(1, getHeight());
        // The scale is at most 1, so only pictures larger than MAX_MASK_SIDE shrink; Math.max
        // keeps each side at least one pixel after rounding.
        float scale = Math.min(1f, MAX_MASK_SIDE * 1f / Math.max(width, height));
        width = Math.max(1, Math.round(width * scale));
        height = Math.max(1, Math.round(height * scale));
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Transparent inside and white outside, so the mask is white where the picture is blurred.
        paint.setShader(shader(width, height, Color.TRANSPARENT, Color.WHITE));
        new Canvas(mask).drawRect(0, 0, width, height, paint);
        // A file that can't be opened raises an IOException and gives false; the bitmap is
        // recycled in every case, after compress has run.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            mask.recycle();
        }
    }

    /** From the sharp colour inside the area to the blurred colour outside, softly. */
    private Shader shader(int width, int height, int inside, int outside) {
        float size = transition * Math.min(width, height);
        float cx = centerX * width;
        float cy = centerY * height;
        if (type == Type.circle) {
            float radius = Math.max(1, size / 2);
            // The gradient reaches 1.5 times the sharp radius, and its stops hold the inside
            // colour to 2/3 of that before fading. E.g. a 1024x768 mask at transition 0.3 is clear
            // within 115.2 px and fully white from 172.8 px, and CLAMP keeps it white beyond.
            return new RadialGradient(cx, cy, radius * 1.5f, new int[]{inside, inside, outside},
                    new float[]{0, 2f / 3f, 1}, Shader.TileMode.CLAMP);
        }
        float half = Math.max(1, size / 2);
        // A vertical gradient across the full width, 3 half-sizes long: stops 1/6 and 5/6 fall at
        // cy - half and cy + half, so the band is sharp between them and fades over half/2 on each
        // side.
        return new LinearGradient(0, cy - half * 1.5f, 0, cy + half * 1.5f,
                new int[]{outside, inside, inside, outside},
                new float[]{0, 1f / 6f, 5f / 6f, 1}, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showUI || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The same shape as the mask but with a translucent dark outside, which dims the blurred
        // part of the view; the shader overrides the paint's own colour.
        dimPaint.setShader(shader(getWidth(), getHeight(), Color.TRANSPARENT, 0x66000000));
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        float size = transition * Math.min(getWidth(), getHeight());
        float cx = centerX * getWidth();
        float cy = centerY * getHeight();
        if (type == Type.circle) {
            // The outline sits where the fade begins, at the inner edge of the soft border.
            canvas.drawCircle(cx, cy, size / 2, linePaint);
        } else {
            canvas.drawLine(0, cy - size / 2, getWidth(), cy - size / 2, linePaint);
            canvas.drawLine(0, cy + size / 2, getWidth(), cy + size / 2, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                drawUI(true);
                if (callback != null) {
                    callback.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (getWidth() > 0 && getHeight() > 0) {
                    // Finger movement becomes a fraction of the view: a 54 px move across a 1080
                    // px wide view shifts centerX by 0.05.
                    centerX = clamp(centerX + (event.getX() - lastX) / getWidth());
                    centerY = clamp(centerY + (event.getY() - lastY) / getHeight());
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onTouchUp();
                }
                return true;
            default:
                return false;
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
