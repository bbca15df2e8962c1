// Stand-in for the MagicShow module's touch helper of a background image (not served): drag moves
// and pinch zooms the image; c() fits it to cover the view again.
package com.zero.magicshow.widget;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class a {
    private final ImageView view;
    private final Matrix matrix = new Matrix();
    private float lastX, lastY;

    public a(ImageView view) {
        this.view = view;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        ScaleGestureDetector scale = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                view.setImageMatrix(matrix);
                return true;
            }
        });
        view.setOnTouchListener((v, event) -> {
            scale.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scale.isInProgress()) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                view.setImageMatrix(matrix);
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        });
    }

    /** Scales the image to cover the view, centred. */
    public void c() {
        Drawable drawable = view.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max(view.getWidth() / (float) drawable.getIntrinsicWidth(), view.getHeight() / (float) drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((view.getWidth() - drawable.getIntrinsicWidth() * scale) / 2, (view.getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        view.setImageMatrix(matrix);
    }
}
