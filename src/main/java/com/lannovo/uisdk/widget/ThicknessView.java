/*
 * Draws one anti-aliased filled circle at the centre of the view. Its colour, alpha and size come
 * from three fields, and each public setter changes one of them and then forces a redraw. The
 * radius is a fraction of half the shorter side, so the circle scales with the view's bounds.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ThicknessView extends View {
    private Paint paint;
    private int color = Color.parseColor("#ffa7b8");
    /**
     * Fraction of half the shorter side: 0.5 gives a circle whose diameter is half the shorter
     * side.
     */
    private float mRadius = 0.5f;
    private int alpha = 255;

    public ThicknessView(Context context) {
        this(context, null);
    }

    public ThicknessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThicknessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(color);
        // Alpha is applied after the colour because Paint.setColor also replaces the paint's alpha
        // with the colour's own.
        paint.setAlpha(alpha);
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;

        // On a 200x100 view the centre is (100, 50) and the radius is min(100, 50) * 0.5 = 25.
        canvas.drawCircle(x, y, Math.min(x, y) * mRadius, paint);
    }

    /**
     * 设置大小
     *
     * @param radius 取值范围 0-1
     */
    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidate();
    }
}
