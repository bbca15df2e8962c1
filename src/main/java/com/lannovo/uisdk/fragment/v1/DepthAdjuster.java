package com.lannovo.uisdk.fragment.v1;

import android.view.View;
import android.widget.SeekBar;

import com.lannovo.uisdk.R;

/**
 * The depth panel's slider (sbarStrength in the panel's view): the depth is a share, 0..1,
 * reported while it is dragged and when it is let go.
 */
public class DepthAdjuster {

    public interface Callback {
        void onChange(float depth);

        void onStop(float depth);
    }

    private final SeekBar bar;

    public DepthAdjuster(View view, Callback callback) {
        bar = view.findViewById(R.id.sbarStrength);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    callback.onChange(getDepth());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callback.onStop(getDepth());
            }
        });
    }

    private float getDepth() {
        return bar.getProgress() * 1f / bar.getMax();
    }

    public void setDepth(float depth) {
        bar.setProgress((int) (depth * bar.getMax()));
    }
}
