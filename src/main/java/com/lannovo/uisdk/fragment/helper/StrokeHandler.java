/*
 * Turns a seek bar's progress into a pen width for the doodle view and keeps it there as the bar
 * moves. Call init after the views and callback are set: it applies the bar's current position at
 * once. From then on, each change sets the width, resizes the thickness preview if one is set, and
 * passes the 0..1 position on.
 */
package com.lannovo.uisdk.fragment.helper;

import android.widget.SeekBar;

import com.lannovo.uisdk.widget.ThicknessView;
import com.lannovo.uisdk.widget.doodle.DoodleView;

/**
 * Ties a thickness bar to a DoodleView's pen width (from MIN_WIDTH to MAX_WIDTH pixels) and shows
 * the width (as a share of the largest) on a ThicknessView while the bar is dragged.
 */
public class StrokeHandler {
    private static final float MIN_WIDTH = 10;
    private static final float MAX_WIDTH = 100;

    public interface Callback {
        void begin();

        /** The bar's position, 0..1. */
        void factor(float factor);

        void end(float factor);
    }

    private final SeekBar bar;
    private final DoodleView doodleView;
    private ThicknessView thicknessView;
    private Callback callback;

    public StrokeHandler(SeekBar bar, DoodleView doodleView) {
        this.bar = bar;
        this.doodleView = doodleView;
    }

    public void setThicknessView(ThicknessView thicknessView) {
        this.thicknessView = thicknessView;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void init() {
        apply(factor(bar.getProgress()));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any progress change, by the user or by code, sets the width; fromUser is not
                // looked at.
                float factor = factor(progress);
                apply(factor);
                if (callback != null) {
                    callback.factor(factor);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.begin();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.end(factor(seekBar.getProgress()));
                }
            }
        });
    }

    /**
     * Progress over the bar's maximum; a maximum of zero or less gives 0 rather than a division by
     * zero.
     */
    private float factor(int progress) {
        return bar.getMax() > 0 ? progress * 1f / bar.getMax() : 0;
    }

    private void apply(float factor) {
        // Linear from 10 at 0 to 100 at 1: progress 50 of 100 gives 10 + 90 * 0.5 = 55 pixels,
        // shown as a radius of 0.55.
        float width = MIN_WIDTH + (MAX_WIDTH - MIN_WIDTH) * factor;
        doodleView.setPaintWidth(width);
        if (thicknessView != null) {
            thicknessView.setRadius(width / MAX_WIDTH);
        }
    }
}
