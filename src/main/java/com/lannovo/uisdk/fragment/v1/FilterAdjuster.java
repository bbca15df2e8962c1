package com.lannovo.uisdk.fragment.v1;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannovo.uisdk.R;

/**
 * The strength bar of a background's filter (sbarStrength in the host's bar, with its value in
 * tvFilterValue): its level is a share, 0..1, reported while it is dragged and when it is let go.
 */
public class FilterAdjuster {

    public interface Callback {
        void onFilterChange(float value);

        void onFilterChangeFinished(float value);
    }

    private final SeekBar bar;
    private final TextView value;

    public FilterAdjuster(View barView, Callback callback) {
        bar = barView.findViewById(R.id.sbarStrength);
        value = barView.findViewById(R.id.tvFilterValue);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value.setText(Integer.toString(progress));
                if (fromUser) {
                    callback.onFilterChange(getLevel());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callback.onFilterChangeFinished(getLevel());
            }
        });
    }

    public float getLevel() {
        return bar.getProgress() * 1f / bar.getMax();
    }

    public void setProgress(float level) {
        bar.setProgress((int) (level * bar.getMax()));
    }
}
