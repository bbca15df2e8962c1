package com.lannovo.uisdk.ui.card.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/** A view that lets a caller draw over the picture (the card import draws its card rect on it). */
public class TestDrawView extends View {
    public interface DrawCallback {
        void onDrawing(Canvas canvas);
    }

    private DrawCallback callback;

    public TestDrawView(Context context) {
        super(context);
    }

    public TestDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawCallback callback) {
        this.callback = callback;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (callback != null) callback.onDrawing(canvas);
    }
}
