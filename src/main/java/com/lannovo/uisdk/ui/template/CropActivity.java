/*
 * Lets the user crop, quarter-turn and flip an image in a live preview, then hands the edit back
 * to the caller as activity results. newInstance packs the edited media, its original, the preview
 * aspect and the container size. initIntent checks these values, works out the crop aspect from
 * the original, and puts a reset copy of the edited media into a private scene. Once layout is
 * done, the container aspect is measured and the preview is built. The first prepared callback
 * turns the crop view's default rectangle into the baseline that rotate and reset return to. Crop
 * drags and the buttons all change that one scene image, and confirming returns the show
 * rectangle, crop, flip and angle.
 */
package com.lannovo.uisdk.ui.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.lannovo.template.R;
import com.lannovo.uisdk.base.BasePlayerActivity;
import com.lannovo.uisdk.widget.ProportionalCropView;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaRefreshType;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

public class CropActivity extends BasePlayerActivity {
    private RelativeLayout mRlVideo;
    private static final String MEDIA = "media";
    private static final String MEDIA_ORIGINAL = "media_original";
    private static final String PREVIEW_ASP = "preview_asp";
    private static final String CONTAINER_WIDTH = "container_width";
    private static final String CONTAINER_HEIGHT = "container_height";
    public static final String RESULT_SHOW = "show";//结果框
    public static final String RESULT_ANGLE = "angle";//角度
    public static final String RESULT_CROP = "crop";//裁剪
    public static final String RESULT_FLIP = "flip";//翻转

    private ProportionalCropView mPcvView;

    /**
     * The caller reads the results back under the public RESULT_ keys. initIntent finishes the
     * activity unless both media objects are present and both container sides are greater than 1.
     */
    public static Intent newInstance(Context context, PEImageObject mediaPlayer, PEImageObject mediaOriginal, float previewAsp, int containerWidth, int containerHeight) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(MEDIA, mediaPlayer);
        intent.putExtra(MEDIA_ORIGINAL, mediaOriginal);
        intent.putExtra(PREVIEW_ASP, previewAsp);
        intent.putExtra(CONTAINER_WIDTH, containerWidth);
        intent.putExtra(CONTAINER_HEIGHT, containerHeight);
        return intent;
    }

    /**
     * 预览图的宽高比
     **/
    private float mPreviewAsp;
    /**
     *
     * 裁减后的宽高比
     */
    private float mCropAsp;

    /**
     * Default crop rectangle as fractions of the crop view's width and height. It stays null until
     * the first prepared callback, and rotate and reset both go back to it.
     */
    private RectF mFirstRectF;

    /**
     * container 宽高
     */
    private int mContainerWidth;
    /**
     * container 宽高
     */
    private int mContainerHeight;

    /**
     * Aspect of the video container, measured after layout and passed as the preview ratio in
     * reload. It stays 1 until the measurement runs.
     */
    private float mAsp = 1;

    /**
     * Holds the one editable image copy. Every listener and button reads and changes it through
     * getPEImageObject.
     */
    private final PEScene mPEScene = new PEScene();
    private PEImageObject mMediaOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_template_crop);
        // A true result means finish() has already been called, so no view or VirtualImage setup
        // may run.
        if (initIntent()) {
            return;
        }
        mVirtualImage = new VirtualImage();
        initView();
        init();
    }

    private boolean initIntent() {
        Intent intent = getIntent();
        PEImageObject mediaPlayer = intent.getParcelableExtra(MEDIA);
        if (null == mediaPlayer) {
            finish();
            return true;
        }
        mMediaOriginal = intent.getParcelableExtra(MEDIA_ORIGINAL);
        mPreviewAsp = intent.getFloatExtra(PREVIEW_ASP, 0f);
        // Defaults of 1 fall inside the <= 1 rejection below, so missing container sizes close the
        // screen.
        mContainerWidth = intent.getIntExtra(CONTAINER_WIDTH, 1);
        mContainerHeight = intent.getIntExtra(CONTAINER_HEIGHT, 1);
        mediaPlayer.setClipRect(null);
        mediaPlayer.setShowAngle(0);
        if (null == mMediaOriginal || mContainerWidth <= 1 || mContainerHeight <= 1) {
            finish();
            return true;
        }
        RectF clipRectF = mMediaOriginal.getClipRectF();
        if (null != clipRectF && !clipRectF.isEmpty()) {
            // With an earlier crop, the crop's own width/height gives the aspect.
            mCropAsp = clipRectF.width() / clipRectF.height();
            //之前有裁剪
        } else {
            RectF showRectF = mMediaOriginal.getShowRectF();
            if (showRectF != null && !showRectF.isEmpty()) {
                // The show rectangle is in fractions of the preview canvas, so multiplying by the
                // canvas aspect gives the pixel aspect. For example 0.5 by 0.5 on a 16:9 preview
                // gives about 1.78.
                mCropAsp = showRectF.width() / showRectF.height() * mPreviewAsp;
            } else {
                mCropAsp = mMediaOriginal.getWidth() * 1f / mMediaOriginal.getHeight();
            }
        }
        // A landscape-rotated original shows swapped sides, so the aspect is inverted. For example
        // 1.78 becomes about 0.56.
        if (mMediaOriginal.checkIsLandRotate()) {//需要将比例倒置
            mCropAsp = 1 / mCropAsp;
        }
        Log.e(TAG, "initIntent: " + mCropAsp + " " + mMediaOriginal.getClipRect() + " " + mMediaOriginal.getShowAngle() + " " + mPreviewAsp);
        // Edits are made on a copy with crop, alpha, angle and flip cleared, so the preview starts
        // from the uncropped, unrotated image.
        PEImageObject copy = mediaPlayer.copy();
        copy.setClipRectF(null);
        copy.setAlpha(1);
        copy.setShowAngle(0);
        copy.setFlipType(null);
        mPEScene.setPEImage(copy);
        return false;
    }

    private void init() {
        mPcvView.setShadowColor(Color.parseColor("#99101010"));
        // Posting waits for layout. Before that the container's getWidth/getHeight are 0, and the
        // aspect reload reads would be invalid.
        mRlVideo.post(() -> {
            mAsp = mRlVideo.getWidth() * 1.0f / mRlVideo.getHeight();
            build();
        });

    }

    private void initView() {
        $(R.id.ivCancel).setOnClickListener(v -> onBackPressed());
        $(R.id.ivSure).setOnClickListener(v -> onSure());
        mRlVideo = $(R.id.rl_video);
        mVirtualImageView = $(R.id.vvp_video);
        mVirtualImageView.setOnPlaybackListener(new VirtualImageView.VirtualViewListener() {
            @Override
            public void onPrepared() {
                // Only the first prepare sets the baseline. Later prepares, caused by build after
                // rotate or reset, must not overwrite it.
                if (first) {
                    mPcvView.post(() -> {
                        PEImageObject mediaPlayer = mPEScene.getPEImageObject();
                        RectF defaultRectF = mPcvView.initDefaultCrop(mCropAsp, mediaPlayer);
                        // initDefaultCrop returns pixels in the crop view. px2F turns them into
                        // fractions of the view's size, the same form the show rectangle uses.
                        mFirstRectF = new RectF(mPcvView.px2F(defaultRectF, mPcvView.getWidth(), mPcvView.getHeight()));
                        Log.e(TAG, "onPlayerPrepared: " + defaultRectF + "  mFirstRectF:" + mFirstRectF + " " + mediaPlayer.getShowRectF());
                        mediaPlayer.setShowRectF(mFirstRectF);
                        mediaPlayer.refresh();
                    });
                }
                first = false;
            }
        });
        mPcvView = $(R.id.pcv);
        mPcvView.setListener(new ProportionalCropView.OnProportionalListener() {
            @Override
            public void onDown() {

            }

            @Override
            public void onChange(RectF rectRatio) {
                PEImageObject mediaPlayer = mPEScene.getPEImageObject();
                mediaPlayer.setShowRectF(rectRatio);
                // The POSITION refresh type is used only while dragging. Flip and rotate use a
                // plain refresh or a full build.
                mediaPlayer.refresh(MediaRefreshType.POSITION);
            }

            @Override
            public int getAngle() {
                // Integer division snaps the angle down to a quarter turn. For example 135 becomes
                // 90.
                return mPEScene.getPEImageObject().getShowAngle() / 90 * 90;
            }

            @Override
            public int[] getMediaSize() {
                PEImageObject mediaPlayer = mPEScene.getPEImageObject();
                return new int[]{mediaPlayer.getWidth(),
                        mediaPlayer.getHeight()};
            }

            @Override
            public FlipType getFlipType() {
                return mPEScene.getPEImageObject().getFlipType();
            }

            @Override
            public void onClick() {

            }
        });

        $(R.id.btn_rotate).setOnClickListener(v -> onRotate());
        $(R.id.ivBgVer).setOnClickListener(v -> {
                    PEImageObject mediaPlayer = mPEScene.getPEImageObject();
                    // Flips the vertical part: vertical goes to none and both goes to horizontal.
                    // Every other state, null included, becomes vertical.
                    if (mediaPlayer.getFlipType() == FlipType.FLIP_TYPE_VERTICAL) {
                        mediaPlayer.setFlipType(FlipType.FLIP_TYPE_NONE);
                    } else if (mediaPlayer.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                        mediaPlayer.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                    } else {
                        mediaPlayer.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                    }
                    mediaPlayer.refresh();
                }
        );
        $(R.id.ivBgHorizontal).setOnClickListener(v -> {
                    PEImageObject mediaPlayer = mPEScene.getPEImageObject();
                    // The same toggle for the horizontal part. Horizontal goes to none, both goes
                    // to vertical, and anything else becomes horizontal.
                    if (mediaPlayer.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL) {
                        mediaPlayer.setFlipType(FlipType.FLIP_TYPE_NONE);
                    } else if (mediaPlayer.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                        mediaPlayer.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                    } else {
                        mediaPlayer.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                    }
                    mediaPlayer.refresh();
                }
        );

        $(R.id.btn_reset).setOnClickListener(v -> {
            PEImageObject mediaPlayer = mPEScene.getPEImageObject();
            mediaPlayer.setShowAngle(0);
            // The baseline is copied so that later edits to the image's rectangle cannot change
            // mFirstRectF.
            mediaPlayer.setShowRectF(new RectF(mFirstRectF));
            mediaPlayer.setFlipType(FlipType.FLIP_TYPE_NONE);
            // Rebuilding applies the reset angle and flip before the crop view is moved back to
            // the baseline.
            build();
            mPcvView.setShowRectF(mFirstRectF);
        });
    }

    @Override
    public void reload(VirtualImage virtualImage) {
        // The scene image is added as a picture-in-picture over a dark background, with the canvas
        // ratio set to the measured container aspect.
        virtualImage.addPip(mPEScene.getPEImageObject());
        mVirtualImageView.setBackgroundColor(Color.parseColor("#101010"));
        //设置画布比例
        mVirtualImageView.setPreviewAspectRatio(mAsp);
        mVirtualImage.setPreviewAspectRatio(mAsp);
    }

    /**
     * Cleared after the first prepared callback so the baseline is captured only once.
     */
    private boolean first = true;

    //旋转
    private void onRotate() {
        PEImageObject mediaPlayer = mPEScene.getPEImageObject();
        // Steps through 0, 90, 180 and 270, then wraps back to 0.
        int angle = (mediaPlayer.getShowAngle() + 90) % 360;
        mediaPlayer.setShowAngle(angle);
        Log.e(TAG, "onRotate: " + mFirstRectF);
        if (angle == 90 || angle == 270) {
            RectF textureRect = new RectF(mFirstRectF);
            int width = mPcvView.getWidth();
            int height = mPcvView.getHeight();

            textureRect.set(textureRect.left * width, textureRect.top * height, textureRect.right * width, textureRect.bottom * height);
            // The media's long side divided by its short side, whatever its orientation. For
            // 1920x1080 that is about 1.78, so a 400x225 px baseline grows to about 711x400 around
            // its own center.
            float VSRatio = Math.max(1.0f * mediaPlayer.getWidth() / mediaPlayer.getHeight(), 1.0f * mediaPlayer.getHeight() / mediaPlayer.getWidth());
            Matrix matrix = new Matrix();
            matrix.postScale(VSRatio, VSRatio, textureRect.centerX(), textureRect.centerY());
            RectF pixelRect = new RectF();
            matrix.mapRect(pixelRect, textureRect);
            Log.e(TAG, "onRotate: " + textureRect + " " + pixelRect);
            RectF normalizedRect = new RectF(pixelRect.left / width, pixelRect.top / height, pixelRect.right / width, pixelRect.bottom / height);
            mediaPlayer.setShowRectF(normalizedRect);
            mPcvView.setShowRectF(normalizedRect);
        } else {
            // At 0 and 180 degrees the sides are not swapped, so the unscaled baseline is used
            // again.
            mediaPlayer.setShowRectF(mFirstRectF);
            mPcvView.setShowRectF(mFirstRectF);
        }
        // Rebuilds the preview so the new angle takes effect after the rectangle is set.
        build();
    }

    private void onSure() {
        Intent intent = new Intent();
        RectF mediaCropRectF = mPcvView.getMediaCropRectF();
        RectF mediaOriginalRotateRectF = mMediaOriginal.getShowRectF();
        //正常情况
        if (null != mediaOriginalRotateRectF && !mediaOriginalRotateRectF.isEmpty()) {
            if (mMediaOriginal.checkIsLandRotate()) {//说明原来不是正常的值，需要按照ui画布旋转
                int startShowAngle = mMediaOriginal.getShowAngle();
                Matrix matrix = new Matrix();
                // The reference width only sets the scale and cancels out when the rectangle is
                // normalized again. The height must follow the preview aspect so the rotation
                // happens in true pixel proportions.
                int cw = 1080;
                int ch = (int) (cw / mPreviewAsp);
                RectF pixelRect = new RectF(mediaOriginalRotateRectF.left * cw, mediaOriginalRotateRectF.top * ch, mediaOriginalRotateRectF.right * cw, mediaOriginalRotateRectF.bottom * ch);
                matrix.postRotate(startShowAngle, pixelRect.centerX(), pixelRect.centerY());
                RectF normalizedRect = new RectF();
                // mapRect keeps the bounding box of the rotated rectangle. On a 1080x1920 canvas,
                // (0.25,0.25,0.75,0.75) rotated by 90 becomes about (0.056,0.359,0.944,0.641).
                matrix.mapRect(normalizedRect, pixelRect);
                //按照ui画布
                normalizedRect.set(normalizedRect.left / cw, normalizedRect.top / ch, normalizedRect.right / cw, normalizedRect.bottom / ch);//转化比例
                mediaOriginalRotateRectF = new RectF(normalizedRect);
            } else {
                Log.e(TAG, "onSure: >>>mMediaOriginal: " + mMediaOriginal);
            }
            int angle = mPEScene.getPEImageObject().getShowAngle();
            RectF showRect = new RectF(mediaOriginalRotateRectF);
            if (angle == 90 || angle == 270) {//纠正为正方向
                Matrix matrix = new Matrix();
                int cw = 1080;
                int ch = (int) (cw / mPreviewAsp);
                RectF pixelRect = new RectF(showRect.left * cw, showRect.top * ch, showRect.right * cw, showRect.bottom * ch);
                // Undoes the current quarter turn in the same pixel space, so the returned show
                // rectangle is upright.
                matrix.postRotate(-angle, pixelRect.centerX(), pixelRect.centerY());
                matrix.mapRect(pixelRect, pixelRect);
                showRect.set(pixelRect.left / cw, pixelRect.top / ch, pixelRect.right / cw, pixelRect.bottom / ch);
            }
            intent.putExtra(RESULT_SHOW, showRect);
            intent.putExtra(RESULT_CROP, mediaCropRectF);
            // The flip is sent as the enum ordinal, with 0 when the flip type is null.
            intent.putExtra(RESULT_FLIP, null != mPEScene.getPEImageObject().getFlipType() ? mPEScene.getPEImageObject().getFlipType().ordinal() : 0);
        }
        // The angle is always returned, even when the original had no show rectangle.
        intent.putExtra(RESULT_ANGLE, mPEScene.getPEImageObject().getShowAngle());
        setResult(RESULT_OK, intent);
        finish();
    }

}
