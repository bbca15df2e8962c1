/*
 * Maps a SeekBar's position to a pen width from 10 to 120 and reports it to a listener when a drag
 * starts, while it moves and when it ends. init must be called to attach the bar's listener;
 * before that nothing is reported.
 */
package com.lannovo.uisdk.fragment.v1;

import android.widget.SeekBar;

/**
 * A size bar: its position as a share (getRatio, 0..1) and as a pen width in pixels
 * (getPaintWidth), reported to a listener while it is dragged.
 */
public class PaintSizeController {
    private static final float MIN_WIDTH = 10;
    private static final float MAX_WIDTH = 120;

    public interface PaintSizeListener {
        void onPaintSizeStart();

        void onPaintSizeChanged(float value);

        void onPaintSizeEnd(float value);
    }

    private final SeekBar bar;
    private final PaintSizeListener listener;

    public PaintSizeController(SeekBar bar, PaintSizeListener listener) {
        this.bar = bar;
        this.listener = listener;
    }

    public void init() {
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported; progress set from code stays silent.
                if (fromUser) {
                    listener.onPaintSizeChanged(getPaintWidth(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onPaintSizeStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onPaintSizeEnd(getPaintWidth(seekBar.getProgress()));
            }
        });
    }

    public float getRatio() {
        // A max of 0 gives a ratio of 0 instead of dividing by zero.
        return bar.getMax() > 0 ? bar.getProgress() * 1f / bar.getMax() : 0;
    }

    public float getPaintWidth(int progress) {
        float ratio = bar.getMax() > 0 ? progress * 1f / bar.getMax() : 0;
        // Linear between the bounds: progress 50 of max 100 gives 10 + 110 × 0.5 = 65.
        return MIN_WIDTH + (MAX_WIDTH - MIN_WIDTH) * ratio;
    }
}
