/*
 * Applies face beauty settings to a still image and saves the result. applyBeauty renders the
 * image through a VirtualImage into a bitmap on the thread pool. It then hands that bitmap to
 * process, which runs as a second pool task. That task configures an AIEffect from the modified
 * BeautyValue entries, runs AIEffectExtHelper over the bitmap, saves it to outPath and reports the
 * path to the listener.
 */
package com.lannovo.uisdk.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lannovo.uisdk.beauty.listener.BeautyResultListener;
import com.alvaza.VirtualImage;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.infer.AIEffect;
import com.alvaza.infer.AIEffectExtHelper;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.recorder.api.RecorderCore;

import java.util.ArrayList;

public class BeautyUtils {

    public static void applyBeauty(final Context context, String path, final String outPath, final ArrayList<BeautyValue> values, final BeautyResultListener listener) {
        final VirtualImage virtualImage = new VirtualImage();
        PEImageObject imageObject = null;
        try {
            imageObject = new PEImageObject(path);
            imageObject.setBlendEnabled(true);
            virtualImage.setPEScene(new PEScene(imageObject));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // If the image cannot be loaded, the VirtualImage is released and the method returns
        // without calling the listener.
        if (imageObject == null) {
            virtualImage.release();
            return;
        }

        // The target bitmap has the image's width and height, and the background snapshot draws
        // into it.
        final Bitmap tmp = Bitmap.createBitmap(imageObject.getWidth(), imageObject.getHeight(), Bitmap.Config.ARGB_8888);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            boolean isSnapshot = false;

            @Override
            public void onBackground() {
                isSnapshot = virtualImage.getSnapshot(context, 0.1f, tmp, true);
            }

            @Override
            public void onEnd() {
                // A failed snapshot only logs, so the listener is not called in that case; the
                // VirtualImage is released either way once the snapshot attempt ends.
                if (isSnapshot) {
                    process(context, tmp, values, outPath, listener);
                } else {
                    Log.e("TAG", "applyHairs: ==。事变");
                }
                virtualImage.release();
            }
        });

    }

    public static void process(final Context context, Bitmap b, final ArrayList<BeautyValue> values, final String outPath, final BeautyResultListener listener) {
        ThreadPoolUtils.executeEx(() -> {
            AIEffect aiEffect = new AIEffect(context);
            // Only entries with isModify true configure the effect; the others are skipped, so if
            // none are modified the effect gets no per-face settings.
            for (BeautyValue item : values) {
                Log.e("TAG", "process====>" + item.isModify() + "<><>" + item.mIndext);
                if (item.isModify()) {
                    setBeautyValueNew(aiEffect, item);
                }
            }
            AIEffectExtHelper helper = new AIEffectExtHelper(context, b.getWidth(), b.getHeight(), aiEffect);
            Bitmap bitmap = helper.process(b, RecorderCore.getShotPts());
            try {
                // The bitmap is saved at quality 100. The listener gets outPath only if saving
                // does not throw, and a failure is only printed, so the caller is not told about
                // it.
                BitmapUtils.saveBitmapToFile(bitmap, 100, outPath);
                Log.e("TAG", "process: outPath====>"+outPath );
                if (listener != null) {
                    listener.onResult(outPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The helper, the effect and the processed bitmap are released after the save whether
            // it succeeded or not; the input bitmap b is not recycled here.
            helper.release();
            aiEffect.release();
            bitmap.recycle();
        });
    }

    /**
     * Writes every field of one BeautyValue into the face adjustment, calling setFaceIndex first
     * so the index is set before any adjust call.
     */
    private static void setBeautyValueNew(AIEffect aiEffect, BeautyValue beautyValue) {
        aiEffect.getFaceAdjustment().setFaceIndex(beautyValue.mIndext);
        aiEffect.getFaceAdjustment().adjustBeauty(beautyValue.beauty);
        aiEffect.getFaceAdjustment().adjustThinFace(beautyValue.thin_face);
        aiEffect.getFaceAdjustment().adjustSmallFace(beautyValue.small_face);
        aiEffect.getFaceAdjustment().adjustNarrowFace(beautyValue.narrow_face);
        aiEffect.getFaceAdjustment().adjustEyeTail(beautyValue.eyetail_elevation);
        aiEffect.getFaceAdjustment().adjustEyeSize(beautyValue.eye_size);
        aiEffect.getFaceAdjustment().adjustBrowThin(beautyValue.eyebrow_thickness);
        aiEffect.getFaceAdjustment().adjustBrowTail(beautyValue.eyebrow_tail_elevation);
        aiEffect.getFaceAdjustment().adjustWhitening(beautyValue.whitening);
        aiEffect.getFaceAdjustment().adjustSkinRuddy(beautyValue.ruddy);
        aiEffect.getFaceAdjustment().adjustSmallMouth(beautyValue.small_mouth);
        aiEffect.getFaceAdjustment().adjustNoseWidth(beautyValue.nose_width);
        aiEffect.getFaceAdjustment().adjustNoseHeight(beautyValue.nose_height);
        aiEffect.getFaceAdjustment().adjustBrowDistance(beautyValue.eyebrow_spacing);
        aiEffect.getFaceAdjustment().adjustBrowHeight(beautyValue.eyebrow_height);
        aiEffect.getFaceAdjustment().adjustEyeDistance(beautyValue.binocular_spacing);
        aiEffect.getFaceAdjustment().adjustEyeHeight(beautyValue.eye_height);
        aiEffect.getFaceAdjustment().adjustEyeTail(beautyValue.eyetail_elevation);
    }
}
