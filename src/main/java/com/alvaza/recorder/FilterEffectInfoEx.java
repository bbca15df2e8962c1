/*
 * Mirrors a filter effect in the recorder preview as a Frame registered with the preview
 * controller. Changes to the filter id, config or range resync the frame's effect parameters, and
 * updateProgress, fed with timestamps, switches the frame on inside the effect's millisecond
 * window and sets its progress through it. Pausing freezes the time used for progress while the
 * end check still follows each incoming timestamp.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.modal.Frame;
import com.alvaza.recorder.modal.RecorderFilterModel;

class FilterEffectInfoEx extends EffectInfo implements RecorderFilterEffectCtrl {
    private boolean visible = true;
    private Frame frame;
    private long currentTime;
    private int startMs, endMs;
    private boolean paused;

    /**
     * setFilterId runs before the frame exists, so its resync only refreshes fields; the frame is
     * built last and starts inactive.
     */
    public FilterEffectInfoEx(RecorderPreviewUtil ctrl, EffectInfo effect) {
        super(effect.getFilterConfig());
        setFilterId(effect.getFilterId());
        setTimelineRange(effect.getStartTime(), effect.getEndTime());
        framework(ctrl);
    }

    private void framework(RecorderPreviewUtil ctrl) {
        final VisualM.EffectParams visualConfig = createVisualConfig();
        frame = RecorderFilterModel.create(getFilterId(), visualConfig,
                ctrl);
        frame.setActive(false);
        ctrl.addFrame(frame);
    }

    private VisualM.EffectParams createVisualConfig() {
        return getFilterConfig() != null ? getFilterConfig().build() : new VisualM.EffectParams();
    }

    public Frame getFrame() {
        return frame;
    }

    @Override
    public synchronized boolean isVisibility() {
        return visible;
    }

    @Override
    public EffectInfo setFilterConfig(VisualFilterConfig filterConfig) {
        super.setFilterConfig(filterConfig);
        syncFrom(this);
        return this;
    }

    @Override
    public void setFilterId(int filterId) {
        super.setFilterId(filterId);
        syncFrom(this);
    }

    /**
     * Bounds are multiplied by 1000 and truncated, e.g. 1.2345 gives 1234.
     */
    @Override
    public EffectInfo setTimelineRange(float start, float end) {
        super.setTimelineRange(start, end);
        startMs = (int) (getStartTime() * 1000);
        endMs = (int) (getEndTime() * 1000);
        return this;
    }

    @Override
    public synchronized void setVisibility(boolean visibility) {
        this.visible = visibility;
    }

    public void resetProgress() {
        currentTime = 0;
        paused = false;
        frame.setActive(false);
    }

    /**
     * Active when visible and currentTime >= startMs and timestamp < endMs, or when both bounds
     * are 0, which keeps a zero range on for the whole timeline. Progress is (currentTime -
     * startMs) / (endMs - startMs): start 1000, end 3000 and time 2000 give 0.5, and a range of
     * zero or negative length gives 0. The frame is activated and resynced only when it has no
     * content yet, and deactivated only when it has some.
     */
    void updateProgress(long timestamp) {
        if (!paused) {
            currentTime = timestamp;
        }

        if (visible && (currentTime >= startMs && (timestamp < endMs)
                || (startMs == endMs && startMs == 0))) {
            if (!frame.hasContent()) {
                frame.setActive(true);
                syncFrom(this);
            }

            long time = currentTime - startMs;
            long duration = endMs - startMs;
            if (duration > 0) {
                frame.setProgress(time / (float) duration);
            } else {
                frame.setProgress(0);
            }
        } else {
            if (frame.hasContent()) {
                frame.setActive(false);
            }
        }
    }

    /**
     * Calls super.setFilterId because the override in this class calls syncFrom again and would
     * recurse without end.
     */
    public void syncFrom(EffectInfo effect) {
        super.setFilterId(effect.getFilterId());
        setTimelineRange(effect.getStartTime(), effect.getEndTime());
        if (frame != null && frame.getInternalFrame() instanceof AnimationEffects) {
            ((AnimationEffects) frame.getInternalFrame())
                    .setEffectParams(getFilterId(), createVisualConfig());
        }
    }

    /**
     * When pausing while moving forward, currentTime is read from the controller and applied once;
     * later updateProgress calls keep that value until unpaused.
     */
    void setPausedState(boolean paused, boolean forward) {
        this.paused = paused;
        // Freeze the progress at the controller's current time
        if (paused && forward) {
            updateProgress(currentTime = RecorderController.getInstance().getTimelineValue());
        }
    }

    @Override
    public EffectInfo getEffectInfo() {
        return this;
    }
}
