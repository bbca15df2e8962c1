package com.lannovo.uisdk.listener;

import android.graphics.RectF;

import com.lannovo.uisdk.bean.model.CollageInfo;

/**
 * Moves, scales and turns the current layer, caption or sticker for the position panel
 * (RectAdjustFragment): its place is a fraction of the picture.
 */
public interface RectAdjustController {
    /** One move of the position panel, a share of the picture. */
    float STEP = 0.05f;

    /** The layer being adjusted; null when none is. */
    CollageInfo getCurrentInfo();

    /** Its place; the whole picture while it has none. */
    RectF getRect();

    /** Puts it at rect. */
    void setRect(RectF rect);

    default void offset(float dx, float dy) {
        RectF rect = getRect();
        rect.offset(dx, dy);
        setRect(rect);
    }

    /** Scales it about its centre. */
    default void scale(float scale) {
        RectF rect = getRect();
        float w = rect.width() * scale / 2, h = rect.height() * scale / 2;
        setRect(new RectF(rect.centerX() - w, rect.centerY() - h, rect.centerX() + w, rect.centerY() + h));
    }

    default void offsetCenter() {
        RectF rect = getRect();
        offset(0.5f - rect.centerX(), 0.5f - rect.centerY());
    }

    default void offsetLeft() {
        offset(-STEP, 0);
    }

    default void offsetTop() {
        offset(0, -STEP);
    }

    default void offsetDown() {
        offset(0, STEP);
    }

    default void offsetRight() {
        offset(STEP, 0);
    }

    default void enlarge() {
        scale(1.1f);
    }

    default void narrow() {
        scale(1 / 1.1f);
    }

    /** It fills the picture. */
    default void offsetFull() {
        setRect(new RectF(0, 0, 1, 1));
    }

    /** Its angle, in degrees. */
    void setRotate(int angle);
}
