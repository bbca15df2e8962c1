/*
 * Translates a SeekBar position into an integer value from 10 to 80 and back, and forwards the
 * bar's drag events to a Callback. The constructor only stores the bar and callback. init must run
 * before drag events reach the callback. reLoad pushes the current value on demand, for example
 * after updateRange moves the bar from code.
 */
package com.lannovo.uisdk.fragment.helper;

import android.widget.SeekBar;

public class PaintHandler
{
    private final int MIN = 10;
    private final int MAX = 80;
    private SeekBar mBar;
    private Callback mCallback;

    private PaintHandler()
    {
    }

    public PaintHandler(SeekBar bar, Callback callback)
    {
        mBar = bar;
        mCallback = callback;
    }

    public void reLoad()
    {
        mCallback.onProgressChanged(getValue(mBar.getProgress(), mBar.getMax()));
    }

    public void init()
    {
        mBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags are forwarded, so progress set from code (updateRange,
                // setProgress) stays silent until reLoad is called.
                if (fromUser)
                    mCallback.onProgressChanged(getValue(seekBar.getProgress(), seekBar.getMax()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                mCallback.onStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                int value = getValue(seekBar.getProgress(), seekBar.getMax());
                mCallback.onStopTrackingTouch(value);
            }
        });
    }

    private int getValue(int progress, int max)
    {
        // Integer arithmetic, with the multiply done before the divide: max 100, progress 50 gives
        // 10 + 3500 / 100 = 45, and progress 33 gives 10 + 2310 / 100 = 33 after truncation. A max
        // of 0 throws ArithmeticException.
        return MIN + progress * (MAX - MIN) / max;
    }

    public int getValue(int progress)
    {
        return getValue(progress, mBar.getMax());
    }

    public int getValue()
    {
        return getValue(mBar.getProgress(), mBar.getMax());
    }

    public int getProgress(float value)
    {
        // Inverse of getValue. With max 100, value 45 gives (35 / 70) * 100 = 50. Values below 10
        // give negative progress.
        return (int) ((value - MIN) / (MAX - MIN) * mBar.getMax());
    }

    public float getProgressRange()
    {
        return mBar.getProgress() * 1.0f / mBar.getMax();
    }
    /**
     * 使用百分比更新progress
     */
    public void updateRange(float rang)
    {
        // rang is a fraction of the bar's max, the same scale getProgressRange returns; 0.5 with
        // max 100 sets 50.
        mBar.setProgress((int) (rang * mBar.getMax()));
    }

    public interface Callback
    {
        void onProgressChanged(float value);

        void onStartTrackingTouch();

        void onStopTrackingTouch(float value);
    }
}
