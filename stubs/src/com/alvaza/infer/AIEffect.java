// Stand-in (not the real engine): the native AI face effect (beauty, reshaping, stickers), which needs face
// tracking and GL. Here it keeps its settings and hands frames back unchanged.
package com.alvaza.infer;

import android.content.Context;

import com.alvaza.infer.bean.Sticker;
import com.alvaza.models.ExtraDrawFrame;

import java.util.ArrayList;
import java.util.List;

public class AIEffect {
    private final FaceAdjustment faceAdjustment = new FaceAdjustment();
    private final List<Sticker> stickers = new ArrayList<>();

    public AIEffect(Context context) {
    }

    public FaceAdjustment getFaceAdjustment() {
        return faceAdjustment;
    }

    public void addSticker(Sticker sticker) {
        if (sticker != null && !stickers.contains(sticker)) {
            stickers.add(sticker);
        }
    }

    public void removeSticker(Sticker sticker) {
        stickers.remove(sticker);
    }

    /** Returns the texture to show: the frame's own, as nothing is drawn here. */
    public long processTexture(ExtraDrawFrame frame, boolean frontCamera, long pts) {
        return frame.textureId;
    }

    public void release() {
        stickers.clear();
    }

    /** No face tracker here: the whole frame counts as the one face. */
    public FaceInferenceResult getFaceInferenceResult() {
        return faceInferenceResult;
    }

    private final FaceInferenceResult faceInferenceResult = new FaceInferenceResult();

    /** The faces found in the last frame, as fractions of the frame. */
    public static class FaceInferenceResult {
        public int getFaceCount() {
            return 1;
        }

        public android.graphics.RectF getFaceRect(int index) {
            return index == 0 ? new android.graphics.RectF(0, 0, 1, 1) : null;
        }
    }

    /** Face beauty and reshaping amounts, for one face (faceIndex) or all (-1). */
    public static class FaceAdjustment {
        private int faceIndex = -1;
        private final float[] values = new float[17];

        public void setFaceIndex(int index) {
            faceIndex = index;
        }

        public void adjustBeauty(float v) { values[0] = v; }
        public void adjustWhitening(float v) { values[1] = v; }
        public void adjustSkinRuddy(float v) { values[2] = v; }
        public void adjustThinFace(float v) { values[3] = v; }
        public void adjustSmallFace(float v) { values[4] = v; }
        public void adjustNarrowFace(float v) { values[5] = v; }
        public void adjustEyeSize(float v) { values[6] = v; }
        public void adjustEyeHeight(float v) { values[7] = v; }
        public void adjustEyeTail(float v) { values[8] = v; }
        public void adjustEyeDistance(float v) { values[9] = v; }
        public void adjustBrowThin(float v) { values[10] = v; }
        public void adjustBrowHeight(float v) { values[11] = v; }
        public void adjustBrowDistance(float v) { values[12] = v; }
        public void adjustBrowTail(float v) { values[13] = v; }
        public void adjustNoseWidth(float v) { values[14] = v; }
        public void adjustNoseHeight(float v) { values[15] = v; }
        public void adjustSmallMouth(float v) { values[16] = v; }
    }
}
