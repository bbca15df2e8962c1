package com.lannovo.uisdk.bean;

import android.graphics.RectF;

/** Where an ID-photo card goes on the picture: its rect (0..1 of the picture) and the scale that fits the face to it. */
public class CardImportResult {
    private final RectF cardRect;
    private final float scale;

    public CardImportResult(RectF cardRect, float scale) {
        this.cardRect = cardRect;
        this.scale = scale;
    }

    public RectF getCardRect() {
        return cardRect;
    }

    public float getScale() {
        return scale;
    }
}
