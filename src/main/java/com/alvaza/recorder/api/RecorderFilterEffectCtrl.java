package com.alvaza.recorder.api;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfig;

/** A filter effect on the recording: its filter, its time on the recording and whether it shows. */
public interface RecorderFilterEffectCtrl {
    boolean isVisibility();

    EffectInfo setFilterConfig(VisualFilterConfig filterConfig);

    void setFilterId(int filterId);

    EffectInfo setTimelineRange(float start, float end);

    void setVisibility(boolean visibility);

    EffectInfo getEffectInfo();
}
