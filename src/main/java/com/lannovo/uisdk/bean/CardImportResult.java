package com.lannovo.uisdk.bean;

import android.graphics.RectF;

/** Where an ID-photo card goes on the picture: its rect (0..1 of the picture) and the tilt of the eye line, in degrees (0 when the eyes are level). */
public class CardImportResult {
    private final RectF cardRect;
    private final float angle;

    public CardImportResult(RectF cardRect, float angle) {
        this.cardRect = cardRect;
        this.angle = angle;
    }

    public RectF getCardRect() {
        return cardRect;
    }

    public float getAngle() {
        return angle;
    }
}
