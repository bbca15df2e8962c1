/*
 * Wraps an AIEffect for one MediaObject. The constructor replays every BeautyValue already on the
 * media object into the effect's face adjustment, then reports the effect's face count on the main
 * thread. Once the listener is registered as the media's extra draw listener, each preview frame
 * passes through onDrawFrame into processTexture. setBeautyValue pushes values into the effect and
 * records them on the media object. release frees the effect.
 */
package com.lannovo.uisdk.analyzer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lannovo.uisdk.beauty.listener.FaceResultListener;
import com.alvaza.infer.AIEffect;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;

/**
 * Draws a picture's face effect (beauty and reshaping, per face or for the whole picture) in the
 * preview, and tells how many faces its analysis found.
 */
public class ExtraPreviewFrameListener implements ExtraDrawFrameListener {
    private final AIEffect mAIEffect;
    private final MediaObject mMediaObject;

    public ExtraPreviewFrameListener(Context context, MediaObject mediaObject, FaceResultListener listener) {
        mAIEffect = new AIEffect(context);
        mMediaObject = mediaObject;
        // Replaying the stored values lets the effect start with what the picture already had.
        for (BeautyValue value : mediaObject.getBeautyValueList()) {
            setBeautyValue(value);
        }
        // Told after the caller has put this listener on the picture.
        if (listener != null) {
            // Posting instead of calling directly defers the count until after the constructor
            // returns and the caller has attached the listener. The callback always runs on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onResult(mAIEffect.getFaceInferenceResult().getFaceCount()));
        }
    }

    public AIEffect getAIEffect() {
        return mAIEffect;
    }

    /** Puts one face's values (mIndext, -1 for the whole picture) on the effect. */
    public void setBeautyValue(BeautyValue value) {
        if (value == null) {
            return;
        }
        // The adjustment is shared. setFaceIndex chooses which face the adjust calls below apply
        // to, so it must come first.
        AIEffect.FaceAdjustment adjustment = mAIEffect.getFaceAdjustment();
        adjustment.setFaceIndex(value.mIndext);
        adjustment.adjustBeauty(value.beauty);
        adjustment.adjustWhitening(value.whitening);
        adjustment.adjustSkinRuddy(value.ruddy);
        adjustment.adjustThinFace(value.thin_face);
        adjustment.adjustSmallFace(value.small_face);
        adjustment.adjustNarrowFace(value.narrow_face);
        adjustment.adjustEyeSize(value.eye_size);
        adjustment.adjustEyeHeight(value.eye_height);
        adjustment.adjustEyeTail(value.eyetail_elevation);
        adjustment.adjustEyeDistance(value.binocular_spacing);
        adjustment.adjustBrowThin(value.eyebrow_thickness);
        adjustment.adjustBrowHeight(value.eyebrow_height);
        adjustment.adjustBrowDistance(value.eyebrow_spacing);
        adjustment.adjustBrowTail(value.eyebrow_tail_elevation);
        adjustment.adjustNoseWidth(value.nose_width);
        adjustment.adjustNoseHeight(value.nose_height);
        adjustment.adjustSmallMouth(value.small_mouth);
        // The media object gets the value only after the effect has all of its fields.
        mMediaObject.setBeautyValue(value);
    }

    @Override
    public long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object userData) {
        // The frame's result is whatever processTexture returns.
        return mAIEffect.processTexture(frame, false, timestamp);
    }

    public void release() {
        mAIEffect.release();
    }
}
