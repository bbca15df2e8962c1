/*
 * Rounded-rectangle mask: drawMask sizes a rectangle from keyFrame around center and rounds it by
 * a fraction of half its shorter side; drawControls places top, bottom, right and corner icons
 * around that rectangle, reading maskRect and cornerRadiusPx as last set by drawMask.
 */
package com.lannovo.uisdk.fragment.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.alvaza.BaseVirtual;

public class RoundRectMaskView extends BaseMaskView {

    /**
     * Pixel radius from the last drawMask, reused to place the corner icon.
     */
    private float cornerRadiusPx;
    private RectF maskRect = new RectF();

    public RoundRectMaskView(Context context) {
        super(context);
    }

    @Override
    protected void drawMask(Canvas canvas) {
        if (imageRect.isEmpty() || keyFrame == null) {
            return;
        }

        BaseVirtual.SizeF size = keyFrame.getSize();
        float w = size.getWidth() * normRect.width() * imageRect.width();
        float h = size.getHeight() * normRect.height() * imageRect.height();

        // center is already in pixels, while the size is a fraction of normRect scaled to the
        // image.
        maskRect.set(center.x - w / 2, center.y - h / 2, center.x + w / 2, center.y + h / 2);

        // Radius is cornerRadius times half the shorter side, so 1 gives a full round end: w 200,
        // h 100, radius 0.5 gives 25 px.
        if (w > h) {//边长短的一边
            cornerRadiusPx = h / 2 * keyFrame.getCornerRadius();
        } else {
            cornerRadiusPx = w / 2 * keyFrame.getCornerRadius();
        }
        canvas.drawRoundRect(maskRect, cornerRadiusPx, cornerRadiusPx, paint);
    }

    @Override
    protected void drawControls(Canvas canvas) {

        if (imageRect.isEmpty() || keyFrame == null) {
            return;
        }
        float hw;

        /*底部图标绘制*/
        hw = bottomIcon.getWidth() * 0.5f;
        // Icons sit 16 px outside the mask edge they belong to.
        bottomIconRect.set(
                maskRect.centerX() - hw,
                maskRect.bottom + 16,
                maskRect.centerX() + hw,
                maskRect.bottom + 16 + bottomIcon.getHeight()
        );
        canvas.drawBitmap(bottomIcon, null, bottomIconRect, null);

        hw = topIcon.getWidth() * 0.5f;
        topIconRect.set(
                maskRect.centerX() - hw,
                maskRect.top - topIcon.getHeight() - 16,
                maskRect.centerX() + hw,
                maskRect.top - 16
        );
        canvas.drawBitmap(topIcon, null, topIconRect, null);

        hw = rightIcon.getHeight() * 0.5f;

        rightIconRect.set(
                maskRect.right + 16,
                maskRect.centerY() - hw,
                maskRect.right + 16 + rightIcon.getWidth(),
                maskRect.centerY() + hw
        );
        canvas.drawBitmap(rightIcon, null, rightIconRect, null);

        // (1 - 1/√2)·r is how far the arc's 45° point lies inside the bounding corner on each
        // axis, so the icon follows the rounding: r = 25 gives about 7.3 px.
        float offset = (float) ((1 - 1 / Math.sqrt(2)) * cornerRadiusPx);
        cornerIconRect.set(maskRect.left + offset - 16 - cornerIcon.getWidth(),
                maskRect.top + offset - 16 - cornerIcon.getHeight(),
                maskRect.left + offset - 16,
                maskRect.top + offset - 16);
        canvas.drawBitmap(cornerIcon, null, cornerIconRect, null);

    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected boolean isTouchable() {
        return true;
    }
}
