/*
 * Turns a layer's in and out animations and its mask settings into lists of VisualM.EffectParams
 * and passes them to a VisualM. bindAnimations gathers media effects and then the in and out
 * animations. bindImageAnimations gathers media effects and mask keyframes but no in or out
 * animations. bindMask puts mask effects before the animations. Mask handling also changes state
 * on the MediaObject and its bound image (blend, gray-media flag, mask media), not only the
 * returned list.
 */
package com.alvaza.utils.internal;

import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.base.AnimatableObject;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class AnimationBinder {

    public static void bindAnimations(AnimatableObject<?> layer, VisualM obj,
                                      int dur) {
        ArrayList<VisualM.EffectParams> effects = new ArrayList<>();
        // Media effects are gathered only for a MediaObject that is not shown as an MGroup; groups
        // and other layers get just the in and out animations.
        if (!(obj instanceof MGroup) && layer instanceof MediaObject) {
            MediaObject mediaObject = (MediaObject) layer;
            FileCacheManager.addMediaEffects(mediaObject, 1f, (ImageObject) obj, effects);
        }
        addAnimations(effects, layer, dur, false);
        // With a null obj the effects are still computed, then dropped.
        if (obj != null) {
            obj.setEffects(effects);
        }
    }

    public static void bindImageAnimations(MediaObject mediaObject, VisualM obj,
                                           int dur) {
        ArrayList<VisualM.EffectParams> effects = new ArrayList<>();
        if (obj instanceof ImageObject) {
            FileCacheManager.addMediaEffects(mediaObject, 1f, (ImageObject) obj, effects);
        }
        // Mask keyframes are added even when obj is not an ImageObject, and mediaObject must be
        // non-null because its mask is always read.
        addMaskKeyFrames(effects, mediaObject.getMaskObject(), mediaObject, dur, obj);
        if (obj != null) {
            obj.setEffects(effects);
        }
    }

    /**
     * Appends at most two entries: the in-animation at the clip start and the out-animation at its
     * end, each converted through MiscUtils.s2ms into the unit of dur. When hasBlend is true, each
     * entry gets flag 4 instead of a blend function; every caller shown passes false.
     */
    public static void addAnimations(List<VisualM.EffectParams> effects, AnimatableObject<?> mediaObject,
                                     int dur, boolean hasBlend) {
        // 1: in-animation
        SimpleAnimation inAnim = mediaObject
                .getAnimation(1);
        if (inAnim != null && (inAnim.getDuration() >= 0 || inAnim.isKok())) {
            VisualM.EffectParams effectParams = new VisualM.EffectParams();
            effectParams.setTimeRange(0,
                    MiscUtils.s2ms(inAnim.getDuration()));
            // With isKok or a zero duration, the in-animation spans the whole clip, 0 to dur;
            // otherwise it covers only its own converted length from the start.
            if (inAnim.isKok() || inAnim.getDuration() == 0) {
                effectParams.setTimeRange(0, dur);
            } else {
                effectParams.setTimeRange(0,
                        MiscUtils.s2ms(inAnim.getDuration()));
            }
            effectParams.effectId = inAnim.getAnimId();
            if (inAnim.isScreen())
                effectParams.addFlag(2);
            effectParams
                    .setCycleDuration(MiscUtils.s2ms(inAnim.getCycleDuration()));
            if (hasBlend)
                effectParams.addFlag(4);
            else
                effectParams.setBlendFunc(1, 15);
            effects.add(effectParams);
        }
        // 2: out-animation, placed at the end of the clip
        SimpleAnimation outAnim = mediaObject
                .getAnimation(2);
        // A zero or negative out duration adds nothing, unlike the in-animation, which is kept at
        // zero.
        if (outAnim != null && outAnim.getDuration() > 0) {
            VisualM.EffectParams effectParams = new VisualM.EffectParams();
            effectParams
                    .setCycleDuration(MiscUtils.s2ms(outAnim.getCycleDuration()));
            // Anchored to the clip end: with dur 5000 and a converted out duration of 800, the
            // range is 4200 to 5000.
            effectParams
                    .setTimeRange(dur - MiscUtils.s2ms(outAnim.getDuration()), dur);
            effectParams.effectId = outAnim.getAnimId();
            if (outAnim.isScreen())
                effectParams.addFlag(2);
            if (hasBlend)
                effectParams.addFlag(4);
            else
                effectParams.setBlendFunc(1, 15);
            effects.add(effectParams);
        }
    }

    /**
     * Builds mask effects over dur and in and out animations over totalDur, then hands them to
     * updateEffects with true; imageObject must not be null.
     */
    public static void bindMask(MediaObject mediaObject, MaskObject obj, float dur, VisualM imageObject,
                                int totalDur) {
        ArrayList<VisualM.EffectParams> effects = new ArrayList<>();
        addMaskKeyFrames(effects, obj, mediaObject, dur, imageObject);
        addAnimations(effects, mediaObject, totalDur, false);
        imageObject.updateEffects(effects, true);
    }

    /**
     * Chooses one of three modes: an existing mask media file, a positive mask id for a shape
     * mask, or neither. Only the shape mode adds effect params; the others change the bound
     * image's mask media. A null mask does nothing.
     */
    private static void addMaskKeyFrames(List<VisualM.EffectParams> effects, MaskObject obj,
                                         MediaObject mediaObject, float dur, VisualM imageObject) {
        if (obj != null) {
            // A media mask is drawn by the bound image rather than through effect params;
            // setGrayMedia(true) records this so the last branch can undo it later.
            if (MiscUtils.existsFile(null, obj.getMediaPath())) {
                mediaObject.setBlendEnabled(true);
                VisualM imageBind = mediaObject.getBindedImageObject();
                if (imageBind != null) {
                    obj.setGrayMedia(true);
                    imageBind.setDirty(true);
                    imageBind.setMaskMedia(obj.getMediaPath(), 0, 255, obj.getClipRectF());
                    imageBind.setMirror(true);
                }
            } else if (obj.getMaskId() > 0) {
                if (imageObject != null) {
                    imageObject.setDirty(true);
                }
                mediaObject.setBlendEnabled(true);
                VisualM imageBind = mediaObject.getBindedImageObject();
                if (imageBind != null) {
                    obj.setGrayMedia(false);
                    imageBind.setMaskMedia(null, 0, 0, null);
                }
                List<MaskObject.KeyFrame> keyFrames = obj.getFrameList();
                if (keyFrames != null && keyFrames.size() > 0) {
                    int end, start;
                    MaskObject.KeyFrame next;
                    // end is the mask length dur after conversion; any keyframe starting at or
                    // after it is skipped.
                    end = MiscUtils.s2ms(dur);
                    for (int i = 0, size = keyFrames.size(); i < size; i++) {
                        MaskObject.KeyFrame keyFrame = keyFrames.get(i);
                        start = MiscUtils.s2ms(keyFrame.getAtTime());
                        if (start < end) {
                            if (i < keyFrames.size() - 1) {
                                next = keyFrames.get(i + 1);
                            } else {
                                // last key frame runs until the end using the mask's current state
                                next = new MaskObject.KeyFrame(dur);
                                next.setAngle(obj.getAngle()).setCenter(obj.getCenter())
                                        .setCornerRadius(obj.getCornerRadius())
                                        .setDisf(obj.getDisf()).setFeather(obj.getFeather())
                                        .setInvert(obj.isInvert()).setSize(obj.getSize());
                            }
                            // Each segment runs from one keyframe to the next. Keyframes
                            // converting to 0, 1000 and 2000 with end 3000 give the ranges 0-1000,
                            // 1000-2000 and 2000-3000. The last segment heads towards the
                            // synthetic frame that holds the mask's current values.
                            VisualM.EffectParams effectParams = keyFrame.build(next);
                            effectParams.setTimeRange(start, i == keyFrames.size() - 1 ? end : MiscUtils.s2ms(next.getAtTime()));
                            effectParams.effectId = obj.getMaskId();
                            effects.add(effectParams);
                            // Stops once a segment reaches exactly dur, so keyframes after one
                            // placed at dur are not used.
                            if (next.getAtTime() == dur)
                                break;
                        }
                    }
                } else {
                    // A shape mask without keyframes becomes one static effect from the mask's own
                    // state.
                    effects.add(obj.build());
                }
            } else if (obj.isGrayMedia()) {
                VisualM imageBind = mediaObject.getBindedImageObject();
                if (imageBind != null) {
                    obj.setGrayMedia(false);
                    imageBind.setMaskMedia(null, 1, 255, null);
                }
            }
        }
    }

    /**
     * Returns a scaled copy and leaves clipRectF untouched, or returns null for a null rect; a
     * left of 0.25 with width 1080 becomes 270.
     */
    public static RectF scaleRect(RectF clipRectF, BaseVirtual.Size size) {
        if (clipRectF != null) {
            RectF tmpRectF = new RectF(clipRectF);
            tmpRectF.left *= size.width;
            tmpRectF.right *= size.width;
            tmpRectF.top *= size.height;
            tmpRectF.bottom *= size.height;
            return tmpRectF;
        }
        return null;
    }
}
