package com.alvaza.recorder.api;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.RecorderCoreControl;

/** A blend effect (chroma, screen or mask media) on the recording: its time and whether it shows. */
public interface RecorderBlendEffectCtrl {
    RecorderCoreControl getCoreControl();

    boolean isVisibility();

    void setFlexibleParam(AEFragmentInfo.FlexibleTimeParam param);

    void setTimelineRange(float start, float end);

    void setVisibility(boolean visibility);

    BlendEffectObject getBlendEffect();
}
