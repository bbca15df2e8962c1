/*
 * Runs the beauty screen's heavy picture work on a thread pool and hands results back through a
 * callback or LiveData. processFace decodes the picture and runs the MNN face detector on it. It
 * turns each face into a BeautyFaceInfo, with its rect and key points as fractions of the picture
 * size. applyHairs draws every face's hair picture into a mutable copy of the base picture at its
 * place and angle, saves it as a PNG and posts the new path; notifyHairMerge posts "" for no
 * change. The two hair helpers only return hair.copy() and ignore the picture and preview
 * arguments.
 */
package com.lannovo.uisdk.beauty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.lannovo.uisdk.beauty.analyzer.MNNKitFaceManager;
import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The beauty screen's work off the main thread: finding the faces of the picture, and baking the
 * faces' hair layers into a copy of it (mergeHairMedia gets the copy's path, "" when unchanged).
 */
public class BeautyActivityVM extends ViewModel {
    private final MutableLiveData<String> mMergeHairMedia = new MutableLiveData<>();
    /**
     * Set once a face search has ended, whether or not any face was found.
     */
    private boolean mProcessFaced = false;

    public interface FaceCallback {
        void onResult(List<BeautyFaceInfo> faceList);
    }

    public MutableLiveData<String> getMergeHairMedia() {
        return mMergeHairMedia;
    }

    public boolean isProcessFaced() {
        return mProcessFaced;
    }

    /** Finds the faces of a picture; the callback gets them on the main thread (empty for none). */
    public void processFace(String path, FaceCallback callback) {
        // Filled in onBackground and handed to the callback in onEnd.
        List<BeautyFaceInfo> faces = new ArrayList<>();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                FaceDetector detector = MNNKitFaceManager.getInstance().getFaceDetector();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // Without a detector or a decodable picture nothing is added, so the callback's
                // list stays empty.
                if (detector == null || bitmap == null) {
                    return;
                }
                float w = bitmap.getWidth(), h = bitmap.getHeight();
                FaceDetectionReport[] reports = detector.inference(bitmap, 0, 0, 0, MNNFlipType.FLIP_NONE);
                for (int i = 0; reports != null && i < reports.length; i++) {
                    FaceDetectionReport report = reports[i];
                    // Turns the pixel rect into fractions: on a 1000 by 500 picture, a face at
                    // left 250 and top 100 gives 0.25 and 0.2.
                    RectF rect = new RectF(report.rect.left / w, report.rect.top / h, report.rect.right / w, report.rect.bottom / h);
                    // Key points come as x, y pairs in one float array, so 212 values make 106
                    // points, and an odd last value is dropped.
                    int count = report.keyPoints == null ? 0 : report.keyPoints.length / 2;
                    PointF[] points = new PointF[count];
                    for (int j = 0; j < count; j++) {
                        points[j] = new PointF(report.keyPoints[j * 2] / w, report.keyPoints[j * 2 + 1] / h);
                    }
                    // w / h is the picture's aspect ratio, 2.0 for a 1000 by 500 picture.
                    faces.add(new BeautyFaceInfo(report.faceID, w / h, rect, points));
                }
                bitmap.recycle();
            }

            @Override
            public void onEnd() {
                mProcessFaced = true;
                callback.onResult(faces);
            }
        });
    }

    /** The hair layer to show over the picture again, for editing. */
    public CaptionLiteObject restoreHairInVirtual(CaptionLiteObject hair, PEImageObject imageObject) {
        return hair.copy();
    }

    /** The hair layer as it is kept with the face, before it is baked in by applyHairs. */
    public CaptionLiteObject hairInMedia(PEImageObject imageObject, CaptionLiteObject hair, int previewWidth, int previewHeight) {
        return hair == null ? null : hair.copy();
    }

    public void notifyHairMerge() {
        mMergeHairMedia.setValue("");
    }

    /** Draws every face's hair layer (rects as fractions of the picture) into a copy of the picture. */
    public void applyHairs(String baseMediaPath, List<BeautyFaceInfo> faceList) {
        String out = PathUtils.createTempFilePath("hair", "png");
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            String result = "";

            @Override
            public void onBackground() {
                Bitmap base = BitmapFactory.decodeFile(baseMediaPath);
                // A base that can't be decoded leaves result as "", so observers get the same
                // value that notifyHairMerge posts.
                if (base == null) {
                    return;
                }
                // BitmapFactory returns an immutable bitmap unless asked otherwise, and Canvas
                // needs a mutable one, so drawing goes into an ARGB_8888 copy and the decoded
                // bitmap is freed at once.
                Bitmap bitmap = base.copy(Bitmap.Config.ARGB_8888, true);
                base.recycle();
                Canvas canvas = new Canvas(bitmap);
                for (BeautyFaceInfo face : faceList) {
                    // Faces without hair, or whose hair file can't be decoded, are skipped.
                    CaptionLiteObject hair = face == null ? null : face.getHairInfo().getHair();
                    Bitmap hairBitmap = hair == null ? null : BitmapFactory.decodeFile(hair.getPath());
                    if (hairBitmap == null) {
                        continue;
                    }
                    RectF show = hair.getShowRectF();
                    // Turns fractions back into pixels: a left of 0.1 on a copy 1000 pixels wide
                    // is 100.
                    RectF dst = new RectF(show.left * bitmap.getWidth(), show.top * bitmap.getHeight(),
                            show.right * bitmap.getWidth(), show.bottom * bitmap.getHeight());
                    // save and restore keep each hair's rotation from turning the next one; each
                    // hair is rotated about its rect's centre by the negated angle.
                    canvas.save();
                    canvas.rotate(-hair.getAngle(), dst.centerX(), dst.centerY());
                    canvas.drawBitmap(hairBitmap, null, dst, null);
                    canvas.restore();
                    hairBitmap.recycle();
                }
                BitmapUtils.saveBitmapToFile(bitmap, true, 100, out);
                bitmap.recycle();
                result = out;
            }

            @Override
            public void onEnd() {
                // LiveData is set only here, in onEnd, not in the background step.
                mMergeHairMedia.setValue(result);
            }
        });
    }
}
