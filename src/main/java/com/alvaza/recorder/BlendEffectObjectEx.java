/*
 * Wraps a blend effect item in a recorder-side object that owns a RecorderCoreImpl playing the
 * item's media into a Frame. The constructor picks the frame's visibility and mask modes from the
 * effect type, and later timeline and visibility changes are forwarded to the core.
 */
package com.alvaza.recorder;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.modal.Frame;

import java.io.IOException;

class BlendEffectObjectEx extends BlendEffectObject implements RecorderBlendEffectCtrl, RecorderCoreControl.CoreControlled {
    private final RecorderCoreImpl core;

    public BlendEffectObjectEx(RecorderPreviewUtil ctrl, BlendEffectObject item) throws IOException {
        super(item.getMediaPath(), item.getEffectObjectType(), item.getMaskClipType());
        setChromaColor(item.getChromaColor());


        // Defaults for the switch: MASK keeps maskMode 1 unless the clip type is MASK_CLIP_TB,
        // which gives 2; CHROMA, SCREEN and any other type set maskMode 0, and types outside the
        // three cases keep visibilityMode 0.
        int visibilityMode = 0;
        int maskMode = 1;

        switch (item.getEffectObjectType()) {
            case CHROMA:
                maskMode = 0;
                visibilityMode = 8;
                break;
            case SCREEN:
                maskMode = 0;
                visibilityMode = 2;
                break;
            case MASK:
                visibilityMode = 4;
                if (getMaskClipType() == BlendEffectObject.EffectMaskClipType.MASK_CLIP_TB) {
                    maskMode = 2;
                }
                break;
            default:
                maskMode = 0;
                break;
        }

        Frame frame = Frame.create(visibilityMode,
                maskMode, getChromaColor(), ctrl);
        core = new RecorderCoreImpl("RecorderCore(blend)", ctrl, getMediaPath(), frame, 0, item.isForceSWDecoder());
        // Must run after core is assigned, because the override below forwards to it.
        setTimelineRange(item.getTimelineFrom(), item.getTimelineTo());
    }


    @Override
    public RecorderCoreControl getCoreControl() {
        return core;
    }


    @Override
    public boolean isVisibility() {
        return core.isVisibility();
    }

    @Override
    public void setFlexibleParam(AEFragmentInfo.FlexibleTimeParam param) {
        core.setFlexibleParam(param);
    }

    /**
     * The core's duration is read after super stores the new range, so it follows the new start
     * and end.
     */
    @Override
    public void setTimelineRange(float start, float end) {
        super.setTimelineRange(start, end);
        core.setTimelineRange(start, end);
        core.setDuration(getDuration());
    }


    /**
     * Visibility lives only in the core; this object keeps no copy of it.
     */
    @Override
    public void setVisibility(boolean visibility) {
        core.setVisibility(visibility);
    }

    @Override
    public BlendEffectObject getBlendEffect() {
        return this;
    }
}
