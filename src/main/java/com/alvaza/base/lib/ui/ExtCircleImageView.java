/*
 * Draws the image view's content clipped to a circle centred in the view, with the shorter side as
 * its diameter; one path is reused each frame.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import android.widget.ImageView;

/**
 * An image shown in a circle (the album cover button).
 */
public class ExtCircleImageView extends ImageView {
    private final Path clip = new Path();

    public ExtCircleImageView(Context context) {
        super(context);
    }

    public ExtCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // A 200 x 120 view gets a circle at (100, 60) with radius 60, so the wider sides are cut
        // off.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
