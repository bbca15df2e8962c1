/*
 * Lets the user reframe and rotate an image relative to a reference object, then returns a show
 * rect, a crop rect and an angle. loadMediaArguments reads the intent and derives mediaAspect. It
 * turns the image's show and clip rects into the crop view's normalized frame, then puts a copy of
 * the image into scene with its angle made relative to the reference. After layout the container's
 * aspect drives the preview. On the first prepare, applyCrop seeds ProportionalCropView, and its
 * changes are written back to the scene image. onSure maps the crop view's rect back into the
 * reference's frame and adds the reference angle back.
 */
package com.lannovo.uisdk.ui.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.uisdk.base.BasePlayerActivity;
import com.lannovo.uisdk.widget.ProportionalCropView;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

/**
 * 裁切
 * **/
public class InterceptAndCropActivity extends BasePlayerActivity {
    private final PEScene scene;
    private final SparseArray<Float> valueMap = new SparseArray<>();
    private PEImageObject originalMedia;//参考对象
    /**
     * Container size in pixels. Normalized rects are scaled by it before a quarter-turn rotation
     * so that a non-square container rotates them correctly.
     */
    private int containerWidth;
    private int containerHeight;
    private ProportionalCropView interceptView;
    /**
     * Preview width/height; 0 means unknown and is then replaced by the clip rect's aspect
     * wherever it is needed.
     */
    private float previewAspect;
    private float mediaAspect;
    /**
     * The incoming image's clip rect divided by its pixel size; null when the image has no clip.
     */
    private RectF showRect;
    /**
     * Prior framing in the crop view's 0..1 frame, derived from the image's show rect; null when
     * none could be derived.
     */
    private RectF cropRect;
    private RelativeLayout container;
    /**
     * Container width/height; stays 1 until the container has been measured.
     */
    private float aspectRatio = 1;

    public InterceptAndCropActivity() {
        scene = new PEScene();
    }

    /**
     * containerWidth and containerHeight must both exceed 1, or loadMediaArguments finishes the
     * activity.
     */
    public static Intent createIntent(Context context, PEImageObject peImageObject, PEImageObject originalImageObject,
                                      float previewAspect, int containerWidth, int containerHeight) {
        Intent intent = new Intent(context, InterceptAndCropActivity.class);
        intent.putExtra("media", peImageObject);
        intent.putExtra("media_original", originalImageObject);
        intent.putExtra("preview_asp", previewAspect);
        intent.putExtra("container_width", containerWidth);
        intent.putExtra("container_height", containerHeight);
        return intent;
    }

    private void init() {
        PEImageObject media = scene.getPEImageObject();
        interceptView.setShadowColor(Color.parseColor("#99101010"));
        // Posting defers reading the container size until after layout, when it has real
        // dimensions.
        container.post(this::updateAspectRatio);
    }

    private void onSure() {
        Intent intent = new Intent();
        RectF[] result = computeCropRects();
        intent.putExtra("show", result[0]);
        intent.putExtra("crop", result[1]);
        // The scene angle is stored relative to the reference, so adding the reference angle
        // restores the absolute value, e.g. scene 90 with reference 180 returns 270.
        int degress = scene.getPEImageObject().getShowAngle();
        intent.putExtra("angle", degress + originalMedia.getShowAngle());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the show rect in the reference's frame, followed by the crop rect exactly as the
     * crop view reports it.
     */
    private RectF[] computeCropRects() {
        RectF[] cropRects = interceptView.getCropRectF();
        int showAngle = scene.getPEImageObject().getShowAngle();
        RectF originalMediaRect = originalMedia.getShowRectF();
        // For a quarter turn the reference rect is rotated about its centre in pixels, then
        // normalized again. E.g. with a 1000×500 container, (0.4,0.4,0.6,0.6) becomes pixels
        // (400,200,600,300), turns into (450,150,550,350), and normalizes to (0.45,0.3,0.55,0.7).
        int modifier = showAngle % 180;
        if (modifier != 0 && originalMediaRect != null) {
            originalMediaRect.set(originalMediaRect.left * containerWidth, originalMediaRect.top * containerHeight, originalMediaRect.right * containerWidth, originalMediaRect.bottom * containerHeight);
            Matrix matrix = new Matrix();
            matrix.postRotate(showAngle, originalMediaRect.centerX(), originalMediaRect.centerY());
            matrix.mapRect(originalMediaRect, originalMediaRect);
            originalMediaRect.set(originalMediaRect.left / containerWidth, originalMediaRect.top / containerHeight, originalMediaRect.right / containerWidth, originalMediaRect.bottom / containerHeight);
        }
        RectF resultShowRect;
        if (cropRects[0] == null) resultShowRect = new RectF(originalMediaRect);
        else {
            // A missing, empty or full-frame 1×1 reference rect means the image fills the preview,
            // so the crop rect is placed inside the letterboxed image instead.
            if (originalMediaRect == null || originalMediaRect.isEmpty() || (originalMediaRect.width() == originalMediaRect.height() && originalMediaRect.width() == 1)) {
                RectF rectF = originalMedia.getClipRectF();
                if (rectF != null && !rectF.isEmpty()) {
                    float width = rectF.width();
                    float height = rectF.height();
                    if (previewAspect == 0) previewAspect = width / height;
                    // An image wider than the preview spans the full width within a centred band
                    // of relative height standardWidth, and top and bottom are scaled into it.
                    // E.g. a 1920×1080 clip with previewAspect 1 gives 0.5625 with offset 0.21875,
                    // mapping 0..1 to 0.21875..0.78125.
                    if (width / height > previewAspect) {
                        float standardWidth = previewAspect / (width / height);
                        float offsetX = (1 - standardWidth) / 2f;
                        resultShowRect = new RectF(cropRects[0].left, offsetX + cropRects[0].top * standardWidth,
                                cropRects[0].right, offsetX + cropRects[0].bottom * standardWidth);
                    } else {
                        // Otherwise the image is a centred column of relative width
                        // ninePatchHeight, and left and right are scaled into that column.
                        float ninePatchHeight = (width / height) / previewAspect;
                        float offsetY = (1 - ninePatchHeight) / 2f;
                        resultShowRect = new RectF(offsetY + cropRects[0].left * ninePatchHeight, cropRects[0].top,
                                offsetY + cropRects[0].right * ninePatchHeight, cropRects[0].bottom);
                    }
                } else resultShowRect = new RectF(originalMediaRect);
            } else {
                // Otherwise the rect is scaled into originalMediaRect and offset by its origin.
                resultShowRect = new RectF(
                        originalMediaRect.left + cropRects[0].left * originalMediaRect.width(),
                        originalMediaRect.top + cropRects[0].top * originalMediaRect.height(),
                        originalMediaRect.left + cropRects[0].right * originalMediaRect.width(),
                        originalMediaRect.top + cropRects[0].bottom * originalMediaRect.height());
            }
        }
        return new RectF[]{resultShowRect, cropRects[1]};
    }

    /**
     * Returns true after finishing the activity because the image, the reference or a usable
     * container size is missing; onCreate then stops.
     */
    private boolean loadMediaArguments() {
        Intent intent = getIntent();
        PEImageObject peImageObject = intent.getParcelableExtra("media");
        if (peImageObject == null) {
            finish();
            return true;
        }
        originalMedia = intent.getParcelableExtra("media_original");
        previewAspect = intent.getFloatExtra("preview_asp", 0);
        containerWidth = intent.getIntExtra("container_width", 1);
        containerHeight = intent.getIntExtra("container_height", 1);
        // The default container size of 1 counts as missing.
        if (originalMedia == null || containerWidth <= 1 || containerHeight <= 1) {
            finish();
            return true;
        }
        // Aspect precedence: the clip rect first, then the show rect scaled by previewAspect (when
        // known), then the pixel size. A 0.5×0.5 show rect with previewAspect 16/9 gives about 1.78.
        RectF originShowRect = originalMedia.getClipRectF();
        if (originShowRect != null && !originShowRect.isEmpty()) {
            mediaAspect = originShowRect.width() / originShowRect.height();
        } else {
            originShowRect = originalMedia.getShowRectF();
            if (originShowRect != null && !originShowRect.isEmpty() && previewAspect != 0) {
                mediaAspect = (originShowRect.width() / originShowRect.height()) * previewAspect;
            } else {
                mediaAspect = originalMedia.getWidth() * 1.0f / originalMedia.getHeight();
            }
        }
        // The reference angle is subtracted here and again for the scene copy, so every later
        // angle is relative to it.
        int showAngle = originalMedia.getShowAngle();
        originShowRect = peImageObject.getShowRectF();
        if (originShowRect != null && !originShowRect.isEmpty()) {
            RectF originalMediaRect = originalMedia.getShowRectF();
            int degress = peImageObject.getShowAngle();
            // Relative angle truncated toward zero to a multiple of 90. E.g. 270 − 90 = 180 needs
            // no rotation, while 90 − 180 = −90 rotates the reference rect a quarter turn, as
            // computeCropRects does.
            degress = (degress - showAngle) / 90 * 90;
            if (degress % 180 != 0 && originalMediaRect != null) {
                originalMediaRect.set(originalMediaRect.left * containerWidth, originalMediaRect.top * containerHeight, originalMediaRect.right * containerWidth, originalMediaRect.bottom * containerHeight);
                Matrix matrix = new Matrix();
                matrix.postRotate(degress, originalMediaRect.centerX(), originalMediaRect.centerY());
                matrix.mapRect(originalMediaRect, originalMediaRect);
                originalMediaRect.set(originalMediaRect.left / containerWidth, originalMediaRect.top / containerHeight, originalMediaRect.right / containerWidth, originalMediaRect.bottom / containerHeight);
            }
            // An unchanged show rect leaves cropRect null, so the crop view starts without a prior
            // framing.
            if (originShowRect.equals(originalMediaRect)) {

            } else {
                if (originalMediaRect == null || originalMediaRect.isEmpty() || (originalMediaRect.width() == originalMediaRect.height() && originalMediaRect.width() == 1)) {
                    RectF rectF = originalMedia.getClipRectF();
                    if (rectF != null && !rectF.isEmpty()) {
                        float width = rectF.width();
                        float height = rectF.height();
                        if (previewAspect == 0) previewAspect = width / height;
                        // Inverse of the letterbox mapping in computeCropRects: the band offset is
                        // removed, then the result is divided by the band size. With an empty clip
                        // rect, cropRect stays null.
                        if (width / height > previewAspect) {
                            float standardWidth = previewAspect / (width / height);
                            float offsetX = (1 - standardWidth) / 2f;
                            cropRect = new RectF(originShowRect.left, (originShowRect.top - offsetX) / standardWidth,
                                    originShowRect.right, (originShowRect.bottom - offsetX) / standardWidth);
                        } else {
                            float ninePatchHeight = (width / height) / previewAspect;
                            float offsetY = (1 - ninePatchHeight) / 2f;
                            cropRect = new RectF((originShowRect.left - offsetY) / ninePatchHeight, originShowRect.top,
                                    (originShowRect.right - offsetY) / ninePatchHeight, originShowRect.bottom);
                        }
                    }
                } else {
                    // Inverse of the originalMediaRect mapping in computeCropRects.
                    cropRect = new RectF(
                            (originShowRect.left - originalMediaRect.left) / originalMediaRect.width(),
                            (originShowRect.top - originalMediaRect.top) / originalMediaRect.height(),
                            (originShowRect.right - originalMediaRect.left) / originalMediaRect.width(),
                            (originShowRect.bottom - originalMediaRect.top) / originalMediaRect.height());
                }
            }
        }

        originShowRect = peImageObject.getClipRectF();
        if (originShowRect != null && !originShowRect.isEmpty()) {
            // E.g. a clip of (0,0,960,540) on a 1920×1080 image gives (0,0,0.5,0.5).
            showRect = new RectF(
                    originShowRect.left / peImageObject.getWidth(),
                    originShowRect.top / peImageObject.getHeight(),
                    originShowRect.right / peImageObject.getWidth(),
                    originShowRect.bottom / peImageObject.getHeight());
        }

        // The scene gets a copy with no clip and full alpha. Its angle is made relative to the
        // reference the same way degress was above.
        peImageObject = peImageObject.copy();
        peImageObject.setClipRectF(null);
        peImageObject.setAlpha(1);
        int newAngle = peImageObject.getShowAngle();
        newAngle = (newAngle - showAngle) / 90 * 90;
        peImageObject.setShowAngle(newAngle);
        scene.setPEImage(peImageObject);
        return false;
    }

    private void bindViews() {
        findView(IdRes.btnCancel).setOnClickListener(v -> onBackClick(v));
        findView(IdRes.btnSure).setOnClickListener(v -> onSureClick(v));
        container = findView(IdRes.cropContainer);
        previewView = findView(IdRes.previewView);
        previewView.setOnPlaybackListener(new VirtualImageView.VirtualViewListener() {
            // Only the first onPrepared seeds the crop view; later prepares leave the user's
            // framing as it is.
            boolean firstPrepare = true;

            @Override
            public void onPrepared() {
                if (firstPrepare) {
                    // Posted so that it runs after the crop view's pending layout.
                    interceptView.post(InterceptAndCropActivity.this::applyCrop);
                }
                firstPrepare = false;
            }
        });
        interceptView = findView(IdRes.proportionalCropView);
        interceptView.setListener(new ProportionalCropView.OnProportionalListener() {
            @Override
            public void onDown() {

            }

            @Override
            public void onClick() {

            }

            // Every crop change becomes the scene image's show rect and is refreshed, so the
            // preview follows the crop view.
            @Override
            public void onChange(RectF rectF) {
                PEImageObject peImageObject = scene.getPEImageObject();
                peImageObject.setShowRectF(rectF);
                peImageObject.refresh();
            }

            @Override
            public int[] getMediaSize() {
                PEImageObject media = scene.getPEImageObject();
                return new int[]{media.getWidth(), media.getHeight()};
            }

            @Override
            public int getAngle() {
                // The scene angle, truncated to a multiple of 90.
                return (scene.getPEImageObject().getShowAngle()) / 90 * 90;
            }
        });
        findView(IdRes.btnRotate).setOnClickListener(this::onRotateClick);
    }

    private void updateAspectRatio() {
        // Runs after layout through the post in init; buildPreview follows so the preview uses the
        // measured ratio.
        aspectRatio = container.getWidth() * 1f / container.getHeight();
        buildPreview();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onSureClick(View view) {
        onSure();
    }

    private void onRotateClick(View view) {
        PEImageObject imageObject = scene.getPEImageObject();
        // Adds 90 degrees, wrapping 270 back to 0.
        imageObject.setShowAngle((imageObject.getShowAngle() + 90) % 360);
        imageObject.refresh();
    }

    private void applyCrop() {
        PEImageObject media = scene.getPEImageObject();
        // The rect interceptView.init returns becomes the scene image's show rect, so the preview
        // and the crop view start from the same framing.
        RectF rectF = interceptView.init(mediaAspect, showRect, cropRect, media);
        media.setShowRectF(rectF);
        media.refresh();
    }

    @Override
    public void onVirtualImageReady(VirtualImage virtualImage) {
        virtualImage.setPEScene(scene);
        previewView.setBackgroundColor(Color.parseColor("#101010"));
        previewView.setPreviewAspectRatio(aspectRatio);
        this.virtualImage.setPreviewAspectRatio(aspectRatio);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityInterceptCrop);
        // Nothing else is set up once the activity has finished.
        if (loadMediaArguments()) return;
        virtualImage = new VirtualImage();
        bindViews();
        init();
    }
}
