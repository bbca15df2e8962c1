package com.alvaza.recorder;

import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.modal.AudioConfiguration;
import com.alvaza.recorder.modal.VideoConfiguration;

/**
 * The recorder's working copy of the caller's {@link RecorderConfig}, with the parts only the recorder reads.
 */
public class RecorderConfig2 extends RecorderConfig {

    @Override
    public void applyChange(RecorderConfig config) {
        super.applyChange(config);
    }

    @Override
    public AudioConfiguration getAudioConfig() {
        return super.getAudioConfig();
    }

    @Override
    public VideoConfiguration getVideoConfiguration() {
        return super.getVideoConfiguration();
    }

    /** Width over height of the video; NaN while no size is set. */
    public float getAspectRatio() {
        return getVideoHeight() > 0 ? getVideoWidth() * 1.0f / getVideoHeight() : Float.NaN;
    }

    public int getMinSize() {
        return Math.min(getVideoWidth(), getVideoHeight());
    }

    public int getMaxSize() {
        return Math.max(getVideoWidth(), getVideoHeight());
    }
}
