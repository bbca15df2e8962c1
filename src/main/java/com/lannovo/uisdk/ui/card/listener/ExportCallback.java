package com.lannovo.uisdk.ui.card.listener;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws the picture being saved onto the output canvas (of the output rect's size).
 */
public interface ExportCallback {
    void onDraw(Canvas canvas, Rect outRect);
}
