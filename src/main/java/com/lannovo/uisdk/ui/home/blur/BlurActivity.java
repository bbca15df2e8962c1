/*
 * Lets the user blur part of an image and returns the mask file path and blur strength as the
 * activity result. In blur mode a BlurView region (circle or rect) is saved to a temp mask file
 * and applied to the VirtualImage preview as a DewatermarkObject. In hand mode the user paints or
 * auto-segments a mask on SegmentView, and that mask is applied when the diff button or blur bar
 * is pressed. currentDewatermark is the effect on screen, savedDewatermark is the last blur-mode
 * effect, and previousDewatermark holds it while hand mode is open. Bitmaps from segmentation and
 * values from the blur bar reach the views through one Handler.
 */
package com.lannovo.uisdk.ui.home.blur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.base.BasePlayerActivity;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.manager.PlayerManager;
import com.lannovo.uisdk.manager.segmentation.MaskValidator;
import com.lannovo.uisdk.fragment.v1.PaintSizeController;
import com.lannovo.uisdk.util.helper.DialogUtils;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.util.helper.AutoSegmenter;
import com.lannovo.uisdk.widget.blur.BlurView;
import com.lannovo.uisdk.widget.segment.FloatSegmentView;
import com.lannovo.uisdk.widget.segment.SegmentView;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

import java.util.ArrayList;
import java.util.List;

public class BlurActivity extends BasePlayerActivity {

    private BlurView blurView;
    private View blurMenu, handMenu;
    private View undoButton, revokeButton, revokeLayout, diffButton;
    private CheckedTextView paintButton, rubberButton;
    private TextView handButton, rectButton, circleButton;
    private View resetButton;
    private SeekBar blurSeekBar, strokeWidthBar;
    private TextView paintLabel;

    private VirtualImage virtualImage;
    private VirtualImageView videoView;
    private PreviewFrameLayout previewLayout;
    private SegmentView segmentView;
    private PaintSizeController paintSizeHelper;
    private PEImageObject image;
    private String maskPath;
    /**
     * currentDewatermark is the effect now in the preview and must be deleted before a new one
     * replaces it. savedDewatermark is set by each blur-mode save. previousDewatermark keeps
     * savedDewatermark while hand mode is open, and onBackPressed restores it.
     */
    private DewatermarkObject savedDewatermark, currentDewatermark, previousDewatermark;
    /**
     * On touch down the shown effect is deleted and forgotten, so dragging happens over the plain
     * image. On touch up the new region is saved and applied.
     */
    private BlurView.Callback blurCallback = new BlurView.Callback() {
        @Override
        public void onTouchDown() {
            removeCurrentDewatermark();
            currentDewatermark = null;
        }

        @Override
        public void onTouchUp() {
            saveBlurMask();
        }
    };
    /**
     * Stroke-bar progress for hand mode, kept apart because the same bar sizes the blur region in
     * blur mode. applyPaintWidth puts it back on entering hand mode, and onPaintSizeEnd stores it
     * in hand mode.
     */
    private int paintProgress = 50;

    private FloatSegmentView floatSegmentView;
    /**
     * Redo stack of strokes taken off segmentView's revoke list by revokeStroke. It is cleared
     * when a new stroke ends or the canvas is reset, so redo history does not survive new
     * painting.
     */
    private List<SegmentView.DrawPathBean> undoneStrokes = new ArrayList<>();

    /**
     * Handles message 100, a mask bitmap from auto segmentation, and message 101, a blur value
     * from the seek bar, on the looper of the thread that created the activity.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        private void refreshButtons() {
            BlurActivity.this.refreshButtons();
        }

        private void applyMask(Bitmap bitmap) {
            segmentView.setMask(bitmap, true);
            // Buttons are refreshed 100 ms after the mask is set, so their enabled state reads the
            // revoke list as it stands then.
            segmentView.postDelayed(() -> {
                refreshButtons();
            }, 100);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {
                    // Loading is dismissed before validation so it closes for both valid and
                    // rejected masks.
                    dismissLoading();

                    final Bitmap bitmap = (Bitmap) msg.obj;
                    if (!MaskValidator.isValid(bitmap)) {
                        showToast(R.string.lannovo_toast_person_segment);
                        return;
                    }
                    // A valid mask is applied 200 ms later, and applyMask waits another 100 ms
                    // before refreshing buttons.
                    segmentView.postDelayed(() -> {
                        applyMask(bitmap);
                    }, 200);
                    break;
                }
                case 101: {
                    // obj is the boxed Float from sendBlurValue, already clamped to at least
                    // 0.001.
                    final float value = (float) msg.obj;
                    blurView.setBlur(value);
                    // Only an effect already on screen is updated live; with none, the value stays
                    // in blurView and the next applyDewatermark reads it through getBlur.
                    if (currentDewatermark != null) {
                        currentDewatermark.setValue(value);
                        videoView.refresh();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Replaces currentDewatermark without deleting the old one, so callers remove the previous
     * effect first. On InvalidArgumentException only the stack trace is printed.
     */
    private void applyDewatermark(String mediaMask) {
        try {
            currentDewatermark = new DewatermarkObject(mediaMask);
            currentDewatermark.setVirtualVideo(virtualImage, videoView);
            // The rectangle spans the whole frame, so the mask file alone limits where the blur
            // shows.
            currentDewatermark.setShowRectF(new RectF(0, 0, 1, 1));
            currentDewatermark.setValue(blurView.getBlur());
            currentDewatermark.apply(true);
            videoView.refresh();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Revoke, diff and reset need at least one drawn stroke, and undo needs a redone-able one. The
     * revoke layout is only ever shown here; onBackPressed is what hides it.
     */
    private void refreshButtons() {
        final List<SegmentView.DrawPathBean> revokeList = segmentView.getRevokeList();
        revokeButton.setEnabled(revokeList.size() > 0);
        undoButton.setEnabled(undoneStrokes.size() > 0);
        diffButton.setEnabled(revokeList.size() > 0);
        resetButton.setEnabled(revokeList.size() > 0);
        if (revokeList.size() > 0 || undoneStrokes.size() > 0) {
            revokeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes the effect from the preview but keeps the field, so callers that want it forgotten
     * set it to null themselves.
     */
    private void removeCurrentDewatermark() {
        if (currentDewatermark != null) {
            virtualImage.deleteDewatermark(videoView, currentDewatermark);
            videoView.refresh();
        }
    }

    /**
     * Each call writes blurView's region to a fresh temp path, so maskPath always names the latest
     * blur mask. The applied effect becomes savedDewatermark, and drawUI(false) then turns off
     * blurView's outline drawing.
     */
    private void saveBlurMask() {
        System.currentTimeMillis();
        maskPath = PathUtils.getTempPath();
        blurView.save(maskPath);
        applyDewatermark(maskPath);
        savedDewatermark = currentDewatermark;
        blurView.drawUI(false);
    }

    /**
     * The extra keys here are the ones onCreate reads back.
     */
    public static Intent createIntent(Context context, PEImageObject image, boolean isLayer) {
        Intent intent = new Intent(context, BlurActivity.class);
        intent.putExtra("_edit__edit_image", image);
        intent.putExtra("_edit__image_is_layer", isLayer);
        return intent;
    }

    /**
     * Needs image already loaded, because both blurView and segmentView take its media path. It
     * runs before strokeWidthBar and paintLabel are looked up, so nothing here may touch them.
     */
    private void initViews() {
        findView(R.id.btnLeft).setOnClickListener(v -> {
            onLeftClick(v);
        });
        findView(R.id.btnRight).setOnClickListener(v -> {
            onRightClick(v);
        });

        diffButton = findView(R.id.btnChildDiff);
        diffButton.setVisibility(View.VISIBLE);
        revokeButton = findView(R.id.btnChildRevoke);
        undoButton = findView(R.id.btnChildUndo);
        revokeLayout = findView(R.id.childRevokeLayout);
        rubberButton = findView(R.id.btn_rubber);
        handButton = findView(R.id.btnHand);
        resetButton = findView(R.id.btn_reset);

        circleButton = findView(R.id.btnCircle);
        rectButton = findView(R.id.btnRect);

        paintButton = findView(R.id.btnPaint);

        blurView = findView(R.id.blurView);
        blurView.setCallback(blurCallback);
        blurView.setBase(image.getMediaPath());

        previewLayout = findView(R.id.preview);
        videoView = findView(R.id.beauty_video);
        videoView.setOnPlaybackListener(new VirtualImageView.VirtualViewListener() {
            @Override
            public void onPrepared() {
                // The preview frame takes the ratio once the player is prepared. For example, 1080
                // by 1920 gives 0.5625.
                previewLayout.setAspectRatio(videoView.getPreviewWidth() * 1.0f / videoView.getPreviewHeight());
            }
        });

        floatSegmentView = findView(R.id.floatSegmentView);
        segmentView = findView(R.id.doodleView);
        segmentView.setCallback(new SegmentView.Callback() {
            @Override
            public void endTouch(boolean isMaskEmpty) {
                segmentView.postInvalidate();
                floatSegmentView.setVisibility(View.GONE);
                floatSegmentView.recycle();

                undoneStrokes.clear();
                refreshButtons();
            }

            @Override
            public void moveTouch(Bitmap bitmap, Rect rect) {
                floatSegmentView.setBitmap(bitmap, rect);
            }

            @Override
            public void startTouch(Bitmap bitmap, Rect rect) {
                floatSegmentView.setVisibility(View.VISIBLE);
                floatSegmentView.setBitmap(bitmap, rect);
            }
        });
        segmentView.setBaseMedia(image.getMediaPath());

        diffButton.setOnTouchListener((v, e) -> {
            onDiffTouch(v, e);

            // Returning false leaves the event unconsumed.
            return false;
        });
        revokeButton.setOnClickListener(v -> {
            onRevokeClick(v);
        });
        undoButton.setOnClickListener(v -> {
            onUndoClick(v);
        });
    }

    private void onLeftClick(View v) {
        onBackPressed();
    }

    private void onRightClick(View v) {
        finishWithResult();
    }

    /**
     * Holding the diff button previews the result. Down commits the painted mask as a blur and
     * hides the canvas; up or cancel deletes that effect and shows the canvas again.
     */
    private boolean onDiffTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            commitPaint();
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            resumePaint();
        }
        return false;
    }

    private void onRevokeClick(View v) {
        revokeStroke();

    }

    private void onUndoClick(View v) {
        undoStroke();
    }

    /**
     * Hands the segmenter's bitmap to the handler, whatever thread its callback runs on.
     */
    private void sendMask(Bitmap bitmap) {
        handler.obtainMessage(100, bitmap).sendToTarget();
    }

    private void segmentAutomatically() {
        AutoSegmenter segmenter = new AutoSegmenter();
        segmenter.segment(image, (bitmap) -> {
            sendMask(bitmap);
        });
    }

    private void segmentAfterPermission() {
        // The loading dialog is already showing, opened by onBlur before this call.
        DialogUtils.checkPermission(this, () -> segmentAutomatically());
    }

    private void setCircleMode() {
        // updateStrokeBar reads blurView's transition before setTransition below, so the bar shows
        // the blur view's current size.
        updateStrokeBar();
        refreshButtons();
        rectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lannovo_ic_bb_rect_n, 0, 0);
        circleButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lannovo_ic_bb_circle_p, 0, 0);

        blurView.setType(BlurView.Type.circle);
        blurView.setTransition(paintSizeHelper.getRatio());
    }

    /**
     * save returns null when nothing is painted, in which case a toast is shown and no effect is
     * applied. The mask goes to a new temp file at quality 100 and is then recycled. The canvas is
     * hidden either way so the preview is visible.
     */
    private void commitPaint() {
        final Bitmap mask = segmentView.save(true, false);
        if (mask != null) {
            try {
                maskPath = PathUtils.getTempPath();
                BitmapUtils.saveBitmapToFile(mask, true, 100, maskPath);
                mask.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            applyDewatermark(maskPath);
        } else {
            showToast(R.string.lannovo_segment_no_mask);
        }
        segmentView.setVisibility(View.GONE);
    }

    /**
     * Undoes commitPaint: the committed effect leaves the preview and the painting canvas returns.
     */
    private void resumePaint() {
        removeCurrentDewatermark();
        segmentView.setVisibility(View.VISIBLE);
    }

    /**
     * Paint and rubber are exclusive; checking one unchecks the other and sets segmentView's
     * rubber flag to match.
     */
    private void enablePaintMode() {
        if (!paintButton.isChecked()) {
            paintButton.setChecked(true);
        }
        rubberButton.setChecked(false);
        segmentView.enableRubber(false);
    }

    private void enableRubberMode() {
        if (!rubberButton.isChecked()) {
            rubberButton.setChecked(true);
        }
        segmentView.enableRubber(true);
        paintButton.setChecked(false);
    }

    private void setRectMode() {
        updateStrokeBar();
        refreshButtons();
        circleButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lannovo_ic_bb_circle_n, 0, 0);
        rectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lannovo_ic_bb_rect_p, 0, 0);

        blurView.setType(BlurView.Type.rect);
        blurView.setTransition(paintSizeHelper.getRatio());
    }

    /**
     * Clears all strokes and the redo stack and leaves rubber off. Paint is not re-checked here.
     */
    private void resetPaint() {
        segmentView.reset();
        undoneStrokes.clear();
        rectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lannovo_ic_bb_rect_n, 0, 0);
        rubberButton.setChecked(false);
        segmentView.enableRubber(false);

        refreshButtons();
    }

    /**
     * Moves the last stroke from segmentView's own revoke list, which is changed directly, onto
     * undoneStrokes. For example, strokes [A,B,C] become [A,B] with redo [C], and undoStroke turns
     * them back to [A,B,C].
     */
    private void revokeStroke() {
        final List<SegmentView.DrawPathBean> revokeList = segmentView.getRevokeList();
        if (revokeList.size() > 0) {
            final SegmentView.DrawPathBean bean = revokeList.remove(revokeList.size() - 1);
            undoneStrokes.add(bean);
        }
        segmentView.invalidate();
        refreshButtons();
    }

    private void undoStroke() {
        if (undoneStrokes.size() > 0) {
            final SegmentView.DrawPathBean bean = undoneStrokes.remove(undoneStrokes.size() - 1);
            segmentView.getRevokeList().add(bean);
        }
        segmentView.invalidate();
        refreshButtons();
    }

    /**
     * Progress is max times transition, truncated. For example, max 100 and transition 0.37 give
     * 37.
     */
    private void updateStrokeBar() {
        paintLabel.setText(R.string.lannovo_bb_paint_radius);
        strokeWidthBar.setProgress((int) (strokeWidthBar.getMax() * blurView.getTransition()));
    }

    /**
     * In hand mode the painted mask is saved and returned. With nothing painted,
     * super.onBackPressed is called, skipping the hand-mode handling so the activity closes with
     * no result. In blur mode, an empty maskPath also leaves without a result.
     */
    private void finishWithResult() {
        if (handMenu.getVisibility() == View.VISIBLE) {
            // save mask from segment view
            final Bitmap mask = segmentView.save(true, false);
            if (mask == null) {
                super.onBackPressed();
                return;
            }
            try {
                maskPath = PathUtils.getTempPath();
                BitmapUtils.saveBitmapToFile(mask, true, 100, maskPath);
                mask.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (TextUtils.isEmpty(maskPath)) {
                onBackPressed();
                return;
            }
        }
        final Intent intent = new Intent();
        intent.putExtra("_param_bg_blur_mask_path", maskPath);
        intent.putExtra("_param_bg_blur_mask_value", blurView.getBlur());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Restores the hand-mode bar position and turns it into a stroke width through the helper.
     */
    private void applyPaintWidth() {
        paintLabel.setText(R.string.lannovo_demark_paint);
        strokeWidthBar.setProgress(paintProgress);
        final float value = paintSizeHelper.getPaintWidth(paintProgress);
        segmentView.setPaintWidth(value);
    }

    /**
     * onCreate passes the same object held in the field. The scene is built from image after the
     * reset; an InvalidStateException only prints its trace.
     */
    @Override
    public void onVirtualImageReady(VirtualImage virtualImage) {
        // reset virtual video at first
        this.virtualImage.reset();
        videoView.enableViewBGHolder(true);
        try {
            final PEScene scene = new PEScene(image);
            PlayerManager.getInstance().initImage(image, false);
            this.virtualImage.setPEScene(scene);
            this.virtualImage.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * In hand mode, back returns to blur mode instead of closing. The segment effect is deleted,
     * the saved blur effect is re-applied and made current, the canvas is cleared and the revoke
     * layout is hidden.
     */
    @Override
    public void onBackPressed() {
        // back from segment mode to blur mode
        if (handMenu.getVisibility() == View.VISIBLE) {
            blurMenu.setVisibility(View.VISIBLE);
            handMenu.setVisibility(View.GONE);
            blurView.setVisibility(View.VISIBLE);
            paintLabel.setText(R.string.lannovo_demark_paint);
            handButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lannovo_ic_bb_hand_n, 0, 0);
            updateStrokeBar();
            // remove segment related dewatermark
            removeCurrentDewatermark();
            // resume blur dewatermark if it exists
            if (previousDewatermark != null) {
                previousDewatermark.update(virtualImage);
                videoView.refresh();
                // set current as the previous one
                currentDewatermark = previousDewatermark;
                previousDewatermark = null;
            }
            // clear segment canvas
            resetPaint();
            // hide revoke view
            revokeLayout.setVisibility(View.GONE);
            return;

        }
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id. Ids not listed are ignored.
     */
    public void onBlur(View view) {
        final int id = view.getId();
        if (id == R.id.btn_auto) {
            showLoading(getString(R.string.lannovo_segment_ing));
            segmentAfterPermission();
        } else if (id == R.id.btn_reset) {
            resetPaint();
        } else if (id == R.id.btnCircle) {
            setCircleMode();
        } else if (id == R.id.btnRect) {
            setRectMode();
        } else if (id == R.id.btnHand) {
            // hide blur related menu
            handMenu.setVisibility(View.VISIBLE);
            blurMenu.setVisibility(View.GONE);
            blurView.setVisibility(View.GONE);
            handButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lannovo_ic_bb_hand_p, 0, 0);
            // The effect is deleted before currentDewatermark is nulled, so it leaves the preview
            // rather than being orphaned.
            removeCurrentDewatermark();
            applyPaintWidth();
            // save previous dewatermark for recover
            previousDewatermark = savedDewatermark;
            currentDewatermark = null;
            enablePaintMode();
        } else if (id == R.id.btn_rubber) {
            enableRubberMode();
        } else if (id == R.id.btnPaint) {
            enablePaintMode();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Nothing else in this activity works without image, so a missing extra finishes before
        // any view setup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_activity_bgblur_layout);
        image = getIntent().getParcelableExtra("_edit__edit_image");
        if (image == null) {
            finish();
            return;
        }
        blurMenu = findView(R.id.blurMenu);
        handMenu = findView(R.id.handMenu);
        blurSeekBar = findView(R.id.sbBlur);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // lastProgress starts at 0, and the setProgress call below is not from the user, so it
            // never changes this value.
            private int lastProgress;

            private void sendBlurValue(float value) {
                // Zero is never sent. Every value is raised to at least 0.001.
                handler.obtainMessage(101, Math.max(value, 0.001f)).sendToTarget();
            }

            private void resumePaintIfHand() {
                if (handMenu.getVisibility() == View.VISIBLE) {
                    resumePaint();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moves of five steps or fewer are dropped. For example, from 20 a move to 24 is
                // ignored, while 26 is sent as 26/max and becomes the new reference.
                if (fromUser && Math.abs(lastProgress - progress) > 5) {
                    lastProgress = progress;
                    sendBlurValue(progress * 1.0f / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // In hand mode the painted mask is committed so the user sees the blur change on
                // it. In blur mode the region is re-saved as a fresh effect.
                if (handMenu.getVisibility() == View.VISIBLE) {
                    commitPaint();
                } else {
                    removeCurrentDewatermark();
                    saveBlurMask();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final value is sent even if the last move was under the threshold. After 300
                // ms, hand mode returns to the painting canvas.
                sendBlurValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
                handler.postDelayed(() -> {
                    resumePaintIfHand();
                }, 300);
            }
        });
        // Starts at 5% of the bar, matching the 0.05 blur set on blurView after initViews.
        blurSeekBar.setProgress((int) (blurSeekBar.getMax() * 0.05f));
        undoneStrokes.clear();
        ImageOb imageOb = ImageObHelper.getImageOb(image);

        initViews();

        blurView.setBlur(0.05f);
        // paint width control
        strokeWidthBar = findView(R.id.sbStrokeWdith);
        paintLabel = findView(R.id.tvPaint);
        paintSizeHelper = new PaintSizeController(strokeWidthBar, new PaintSizeController.PaintSizeListener() {
            // The mode is captured at start so the change and end calls follow the same branch as
            // the start call.
            boolean handMode;

            @Override
            public void onPaintSizeStart() {
                handMode = handMenu.getVisibility() == View.VISIBLE;
                if (handMode) {
                    segmentView.beginPaintSizeMode();
                } else {
                    // In blur mode the effect is deleted and the outline drawn while resizing;
                    // onPaintSizeEnd saves and re-applies it.
                    removeCurrentDewatermark();
                    blurView.drawUI(true);
                }
            }

            @Override
            public void onPaintSizeEnd(float value) {
                if (handMode) {
                    // controlling paint size
                    segmentView.setPaintWidth(value);
                    segmentView.endPaintSizeMode();
                    paintProgress = strokeWidthBar.getProgress();
                } else {
                    blurView.setTransition(paintSizeHelper.getRatio());
                    blurView.drawUI(false);
                    saveBlurMask();
                }
            }

            @Override
            public void onPaintSizeChanged(float value) {
                if (handMode) {
                    segmentView.setPaintWidth(value);
                } else {
                    // paintSizeHelper is still null while its constructor runs, so this guard
                    // covers any change reported before the assignment completes.
                    if (blurView != null && paintSizeHelper != null) {
                        blurView.setTransition(paintSizeHelper.getRatio());
                    }
                }
            }
        });
        paintSizeHelper.init();

        // Segment, mask and display state on image are reset before onVirtualImageReady builds the
        // scene from it.
        imageOb.setSegment(0);
        imageOb.setMaskPath(null);
        image.setShowRectF(null);
        image.setShowAngle(0);
        image.setClipRectF(null);

        virtualImage = new VirtualImage();
        onVirtualImageReady(virtualImage);

        // Runs last because it reads paintSizeHelper and strokeWidthBar, both set above.
        setCircleMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // blurView is null when onCreate finished early for a missing image.
        if (blurView != null) {
            blurView.recycle();
        }
    }
}
