/*
 * Lets the user paint over an image with an erase pen and then finish with an edited copy of that
 * image. The image object arrives in the "_edit__edit_image" extra, and the view model reloads its
 * media path. onBitmapLoaded stores the result as the base EraseStep. On save, the doodle is
 * mapped into full-image coordinates and given to the view model. onBitmapSave then pushes a new
 * step and either rebuilds the preview or, when a save was requested, builds the result object and
 * finishes. The undo and redo lists hold every state; currentObject is the one shown, and ZoomView
 * gestures edit its normalized show rect.
 */
package com.lannovo.uisdk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.base.BasePlayerActivity;
import com.lannovo.uisdk.data.vm.DemarkVM;
import com.lannovo.uisdk.fragment.revoke.RevokeListener;
import com.lannovo.uisdk.fragment.revoke.RevokePanel;
import com.lannovo.uisdk.ui.home.erase.ErasePenFragment;
import com.lannovo.uisdk.ui.home.erase.EraseStep;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.lannovo.uisdk.widget.doodle.DoodleView;
import com.lannovo.uisdk.widget.segment.FloatSegmentView;
import com.lannovo.widget.ZoomView;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the ErasePenFragment and serves its EraseCallback; the fragment draws into the shared
 * DoodleView.
 */
public class ErasePenActivity extends BasePlayerActivity implements ErasePenFragment.EraseCallback {

    private DoodleView doodleView;

    private ErasePenFragment penFragment;
    private FloatSegmentView segmentView;
    private RevokePanel revokePanel;

    private DemarkVM viewModel;
    private PreviewFrameLayout previewLayout;
    private PEImageObject sourceObject;
    /**
     * Undo history. Once the image has loaded, index 0 is the unedited base step and the last
     * entry is the newest state.
     */
    private List<EraseStep> editSteps = null;
    /**
     * Steps popped off editSteps by undo; cleared whenever a new edit is saved.
     */
    private List<EraseStep> redoSteps = null;
    /**
     * Object shown in the preview. Its show rect is normalized, with (0,0,1,1) meaning unzoomed,
     * and gestures change it.
     */
    private PEImageObject currentObject = null;

    /**
     * One-shot flag, so only the first onPrepared from the preview sizes the layout.
     */
    private boolean isNeedPrepared = false;
    private ZoomView zoomView;
    /**
     * Set by onSure, so the next successful save ends the screen instead of only refreshing the
     * preview.
     */
    private boolean isSave = false;
    /**
     * Doodle strokes captured at save time; onBitmapSave stores them in the new EraseStep.
     */
    private List<Object> revokeList;

    /**
     * Must run after sourceObject is read from the intent, because the load request below uses its
     * media path.
     */
    private void init() {
        bindViews();
        editSteps = new ArrayList<>();
        redoSteps = new ArrayList<>();
        isNeedPrepared = true;
        previewView.setOnPlaybackListener(new VirtualImageView.VirtualViewListener() {

            @Override
            public void onPrepared() {
                if (isNeedPrepared) {
                    isNeedPrepared = false;
                    // The 150 ms delay runs initData after the preview has reported its size.
                    previewLayout.postDelayed(ErasePenActivity.this::initData, 150);
                }
            }
        });

        segmentView = findView(R.id.floatSegmentView);
        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(DemarkVM.class);
        viewModel.getSaveResult().observe(this, this::onBitmapSave);
        viewModel.getLoadedPath().observe(this, this::onBitmapLoaded);
        // Loading is asynchronous; onBitmapLoaded receives the path and creates the base step.
        viewModel.loadImage(sourceObject.getMediaPath());

        virtualImage = new VirtualImage();

    }

    private void initData() {
        // Width divided by height of the preview, for example 1080/1920 = 0.5625, so the frame
        // matches the preview's shape.
        previewLayout.setAspectRatio(previewView.getPreviewWidth() * 1.0f / previewView.getPreviewHeight());
        doodleView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the newest step onto redoSteps and shows the step that is now last; does nothing when
     * only the base step remains.
     */
    private void undo() {
        if (canRevoke()) {
            redoSteps.add(editSteps.remove(editSteps.size() - 1));
            currentObject = editSteps.get(editSteps.size() - 1).get();
            updateScene();
        }
    }

    /**
     * 是否能回撤
     */
    private boolean canRevoke() {
        // The base step at index 0 can never be undone, so at least two steps are needed.
        return editSteps.size() > 1;
    }

    private void bindViews() {
        previewView = findView(R.id.virtualImageView);
        previewLayout = findView(R.id.contentViewLayout);
        doodleView = findView(R.id.doodleView);
        penFragment = (ErasePenFragment) getSupportFragmentManager().findFragmentById(R.id.demarkFragment);
        penFragment.setDoodleView(doodleView);
        penFragment.setPenActionListener(new ErasePenFragment.PenActionListener() {
            @Override
            public void onDismiss() {
                segmentView.setVisibility(View.GONE);
                segmentView.recycle();

            }

            @Override
            public void onStart() {
                segmentView.setVisibility(View.VISIBLE);
                drawSegmentBitmap();
            }

            @Override
            public void onChange() {
                drawSegmentBitmap();
            }

            // Builds the magnified preview for the segment view: the region of the source bitmap
            // under the pen's clip rect, with the doodle strokes drawn on top.
            private void drawSegmentBitmap() {
                //合成Bitmap
                Bitmap doodleBitmap = doodleView.getBitmap(getRevokeList());
                Bitmap sourceBitmap = viewModel.getSourceBitmap().getValue();

                int bitmap_width = sourceBitmap.getWidth();
                int bitmap_height = sourceBitmap.getHeight();

                RectF clip = currentObject.getShowRectF();
                //我们大多数的编辑都是在bitmap上的编辑，所以先要计算出在当前显示范围内开始的位置和结束的位置。
                float crop_width = clip.width();
                float crop_height = clip.height();

                // Maps the normalized show rect onto source pixels. With clip left -0.5 and width
                // 2 on a 1000 px bitmap, startX = 0.5*1000/2 = 250.
                int startX = (int) (Math.abs(clip.left) * bitmap_width / crop_width);
                int startY = (int) (Math.abs(clip.top) * bitmap_height / crop_height);
                // With the same numbers, endX = 1000*(1+0.5)/2 = 750, so the visible part spans
                // pixels 250..750.
                int endX = (int) (bitmap_width * (1 - clip.left) / crop_width);
                int endY = (int) (bitmap_height * (1 - clip.top) / crop_height);
                //两个Bitmap合成 需要计算出当前画笔在Bitmap上的起始位置 和结束位置
                Rect sourceRect = new Rect(startX, startY, endX, endY);
                //进行画布合成
                int doodle_view_width = doodleView.getWidth();
                int doodle_view_height = doodleView.getHeight();
                // Pen region in doodle-view pixels; below it is turned into fractions of the view
                // size.
                Rect canvasRect = doodleView.getClipRect();
                //计算比例 就可以对应到 结果图中截取相应的位置
                RectF doodleClip = new RectF((canvasRect.left * 1.0f) / doodle_view_width, (canvasRect.top * 1.0f) / doodle_view_height,
                        (canvasRect.right * 1.0f) / doodle_view_width, (canvasRect.bottom * 1.0f) / doodle_view_height);

                //一个是裁剪的位置 另一个是最终得到的位置
                Rect resultCrop = new Rect();
                // Scales the fractions into the visible source range. A view 500 wide with clip
                // 100..200 gives 0.2..0.4, which maps into 250..750 as 350..450.
                resultCrop.left = (int) (sourceRect.left + sourceRect.width() * doodleClip.left);
                resultCrop.top = (int) (sourceRect.top + sourceRect.height() * doodleClip.top);
                resultCrop.right = (int) (sourceRect.left + sourceRect.width() * doodleClip.right);
                resultCrop.bottom = (int) (sourceRect.top + sourceRect.height() * doodleClip.bottom);

                int result_width = resultCrop.width();
                int result_height = resultCrop.height();

                Rect resultRect = new Rect(0, 0, result_width, result_height);
                // A result bitmap the size of the cropped region, so both layers are drawn at the
                // same scale.
                Bitmap result = Bitmap.createBitmap(result_width, result_height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                // Order matters: the source is drawn first so the doodle stays visible on top.
                canvas.drawBitmap(sourceBitmap, resultCrop, resultRect, null);//先绘制原图 最后绘制涂鸦
                canvas.drawBitmap(doodleBitmap, canvasRect, resultRect, null);

                // Hands the composite to the segment view, which onDismiss later hides and
                // recycles.
                segmentView.setBitmap(result, resultRect);
            }
        });
    }

    /**
     * Rebuilds the preview around whatever currentObject is at that moment.
     */
    private void updateScene() {
        applyScene(virtualImage);
    }

    /**
     * Keeps the base object, drops all edits and the redo history, and re-seeds the history with a
     * fresh base step that has no strokes.
     */
    private void reverToOriginalImage() {
        currentObject = editSteps.get(0).get();
        editSteps.clear();
        redoSteps.clear();
        editSteps.add(new EraseStep(currentObject, new ArrayList<>()));
        updateScene();
    }

    private void showLatestImage() {
        currentObject = editSteps.get(editSteps.size() - 1).get();
        updateScene();
    }

    /**
     * Shows a copy of the base image that keeps the current show rect, so the comparison stays at
     * the same zoom; editSteps and redoSteps are not changed.
     */
    private void restoreBaseCopy() {
        PEImageObject drawable = editSteps.get(0).get().copy();
        drawable.setShowRectF(currentObject.getShowRectF());
        currentObject = drawable;
        updateScene();
    }

    /**
     * Mirror of undo: moves the last redo step back onto editSteps and shows it.
     */
    private void redo() {
        if (redoSteps.size() > 0) {
            editSteps.add(redoSteps.remove(redoSteps.size() - 1));
            currentObject = editSteps.get(editSteps.size() - 1).get();
            updateScene();
        }
    }

    /**
     * Must be called after each change to the step lists so the panel buttons match them.
     */
    private void updateRevokeUI() {
        revokePanel.setUndoEnabled(canRevoke());
        revokePanel.setRedoEnabled(redoSteps.size() > 0);

        // True when at least one edit exists, whether on the undo or the redo side, so reset and
        // compare have something to act on.
        boolean bol = (editSteps.size() + redoSteps.size() > 1);
        revokePanel.setResetEnabled(bol);
        revokePanel.setCompareEnabled(bol);

    }

    private List<Object> getRevokeList() {
        return viewModel.collectRevokeList(editSteps);
    }

    /**
     * Receives the view model's save result; null means processing failed, and the history is left
     * unchanged.
     */
    private void onBitmapSave(PEImageObject pe) {
        SysAlertDialog.cancelLoadingDialog();
        if (pe == null) {
            showToast(R.string.lannovo_save_error);
        } else {
            currentObject = pe;
            // Any new edit makes the redo history invalid, so redoSteps is cleared right after the
            // push.
            editSteps.add(new EraseStep(pe, revokeList));
            redoSteps.clear();
            // isSave is set only by onSure, so an ordinary save just refreshes the preview.
            if (isSave) {
                createResult();
            } else {
                updateScene();
            }
            updateRevokeUI();
        }
    }

    //处理剪切的图层位置
    private void createResult() {
        // If the media path never changed, no edit was saved and the activity finishes without
        // setting a result.
        if (!TextUtils.equals(sourceObject.getMediaPath(), currentObject.getMediaPath())) {
            try {
                PEImageObject imageObject = new PEImageObject(currentObject.getMediaPath());
                RectF rectF = new RectF(sourceObject.getClipRect());
                if (!rectF.isEmpty()) {
                    // Rescales the source's pixel clip rect to the edited image's width. A source
                    // 2000 wide with clip 100..900 and an edited image 1000 wide gives 50..450.
                    float scale = currentObject.getWidth() * 1.0f / sourceObject.getWidth();
                    rectF = new RectF(rectF.left * scale, rectF.top * scale, rectF.right * scale, rectF.bottom * scale);
                    Rect rect = new Rect();
                    // Left and top are clamped to 0. Right and bottom are rounded up with ceil and
                    // clamped to the edited image size, so the clip stays inside the bitmap.
                    rect.left = (int) Math.max(0, rectF.left);
                    rect.top = (int) Math.max(0, rectF.top);
                    rect.right = (int) Math.min(currentObject.getWidth(), Math.ceil(rectF.right));
                    rect.bottom = (int) Math.min(currentObject.getHeight(), Math.ceil(rectF.bottom));
                    imageObject.setClipRect(rect);
                }
                // Carries the source's filters, flip, mask, angles, show rect and tag over, so
                // only the pixels differ from what was passed in.
                imageObject.changeFilterList(sourceObject.getFilterList());
                imageObject.setFlipType(sourceObject.getFlipType());
                imageObject.setMaskObject(sourceObject.getMaskObject());
                imageObject.setShowAngle(sourceObject.getShowAngle());
                imageObject.setAngle(sourceObject.getAngle());
                imageObject.setShowRectF(sourceObject.getShowRectF());
                imageObject.setTag(sourceObject.getTag());
                Intent intent = new Intent();
                // Same extra key as createIntent, so the caller reads the result the same way it
                // supplied the input.
                intent.putExtra("_edit__edit_image", imageObject);
                setResult(RESULT_OK, intent);
                finish();

            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }

    }

    /**
     * Called with the path the view model loaded. The object created here becomes the base step at
     * index 0.
     */
    private void onBitmapLoaded(String path) {
        try {

            currentObject = new PEImageObject(path);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // Starts unzoomed: the normalized rect (0,0,1,1) fills the preview.
        currentObject.setShowRectF(new RectF(0, 0, 1, 1));
        editSteps.add(new EraseStep(currentObject, new ArrayList<>()));
        // Posted to the preview view's queue, so the scene is rebuilt on a later pass of the main
        // thread.
        previewView.post(this::updateScene);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_activity_dewatermark_layout);
        // Must be read before init, because init uses sourceObject.
        sourceObject = getIntent().getParcelableExtra("_edit__edit_image");
        init();
        ViewGroup revokeLayout = findViewById(R.id.childRevokeLayout);
        revokeLayout.setVisibility(View.VISIBLE);
        // Each panel action that changes the step lists also calls updateRevokeUI. Showing the
        // latest step and the base copy only change what is displayed.
        revokePanel = new RevokePanel(revokeLayout, true, true, new RevokeListener() {
            @Override
            public void undo() {
                ErasePenActivity.this.undo();
                updateRevokeUI();
            }

            @Override
            public void redo() {
                ErasePenActivity.this.redo();
                updateRevokeUI();
            }


            @Override
            public void showLatestStep() {
                ErasePenActivity.this.showLatestImage();

            }

            @Override
            public void resetToOriginal() {
                ErasePenActivity.this.reverToOriginalImage();
                updateRevokeUI();
            }

            @Override
            public void restoreBaseCopy() {
                ErasePenActivity.this.restoreBaseCopy();

            }
        });
        //触摸
        zoomView = findView(R.id.zoomLayout);
        // Gesture state is kept in a normalized RectF. A zoom of 2 turns (0,0,1,1) into a rect
        // about 2 units wide, which overflows the view.
        zoomView.setListener(new ZoomView.OnFlowTouchListener() {
            RectF rectF = new RectF();
            Matrix mMatrix = new Matrix();

            @Override
            public void onMove(float dx, float dy) {
                // Offsets the current show rect by the raw deltas, then pins it and asks for a
                // preview refresh.
                rectF.set(currentObject.getShowRectF());
                rectF.offset(dx, dy);
                nextStepRect(currentObject, true);
            }

            @Override
            public void onZoom(float scale, float centerX, float centerY) {
                int view_width = previewLayout.getWidth();
                int view_height = previewLayout.getHeight();
                RectF crop = currentObject.getShowRectF();
                // Converts to view pixels, so the pinch center (given as a fraction) scales around
                // the right point, then converts back to fractions.
                rectF.set(crop.left * view_width, crop.top * view_height, crop.right * view_width
                        , crop.bottom * view_height);
                mMatrix.reset();
                mMatrix.postScale(scale, scale, centerX * view_width, centerY * view_height);
                mMatrix.mapRect(rectF, rectF);

                rectF.set(rectF.left / view_width, rectF.top / view_height, rectF.right / view_width
                        , rectF.bottom / view_height);

                // Size is limited to 1..5 view widths: no zooming out past fit, and at most 5x
                // zoom in.
                float max_size = 5;
                float min_size = 1;
                float _scale;
                // Each clamp rescales about the rect's own center. For example, a width of 0.5
                // after a pinch-out gets _scale 2, returning (0.25..0.75) to (0..1).
                if (rectF.width() > max_size) {
                    _scale = max_size / rectF.width();
                    mMatrix.reset();
                    mMatrix.postScale(_scale, _scale, rectF.centerX(), rectF.centerY());
                    mMatrix.mapRect(rectF, rectF);
                }
                if (rectF.height() > max_size) {
                    _scale = max_size / rectF.height();
                    mMatrix.reset();
                    mMatrix.postScale(_scale, _scale, rectF.centerX(), rectF.centerY());
                    mMatrix.mapRect(rectF, rectF);
                }
                if (rectF.width() < min_size) {
                    _scale = min_size / rectF.width();
                    mMatrix.reset();
                    mMatrix.postScale(_scale, _scale, rectF.centerX(), rectF.centerY());
                    mMatrix.mapRect(rectF, rectF);
                }
                if (rectF.height() < min_size) {
                    _scale = min_size / rectF.height();
                    mMatrix.reset();
                    mMatrix.postScale(_scale, _scale, rectF.centerX(), rectF.centerY());
                    mMatrix.mapRect(rectF, rectF);
                }
                // Zoom only stores the rect; the preview is not refreshed here, unlike the move
                // path.
                nextStepRect(currentObject, false);
            }

            // Pins the rect so it still covers the whole 0..1 view and no blank edge appears.
            private void nextStepRect(PEImageObject object, boolean isPreview) {
                // If left is above 0, the rect shifts left to 0; otherwise, if right is below 1,
                // it shifts right. For example, (-1.5..0.5) becomes (-1.0..1.0).
                if (rectF.left > 0) {
                    rectF.offset(-rectF.left, 0);
                } else if (rectF.right < 1) {
                    rectF.offset(1 - rectF.right, 0);
                }

                if (rectF.top > 0) {
                    rectF.offset(0, -rectF.top);
                } else if (rectF.bottom < 1) {
                    rectF.offset(0, 1 - rectF.bottom);
                }

                // Writes the pinned rect into the object; isPreview decides whether refresh is
                // also called.
                object.setShowRectF(rectF);

                if (isPreview) {
                    object.refresh();
                }
            }
        });
    }

    /**
     * Builds from the activity's own virtualImage field and currentObject, not from the argument:
     * both players are reset, then rebuilt with a single-object scene.
     */
    @Override
    public void applyScene(VirtualImage virtualImage) {
        this.virtualImage.reset();
        previewView.reset();
        PEScene scene = new PEScene(currentObject);
        this.virtualImage.setPEScene(scene);

        try {
            this.virtualImage.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the doodle and its strokes, clears the pen layer, and sends the image to the view
     * model; the result arrives in onBitmapSave.
     */
    @Override
    public void saveEditedImage() {
        SysAlertDialog.showLoadingDialog(this, R.string.lannovo_process).setCancelable(false);
        Bitmap bitmap = doodleView.getBitmap(getRevokeList());
        List<Object> objectList = doodleView.getRevokeList();
        // Copied before doodleView.reset so the strokes survive and are stored with the step.
        revokeList = new ArrayList<>();
        if (objectList != null && objectList.size() > 0) {
            revokeList.addAll(objectList);
        }
        doodleView.reset();
        doodleView.postInvalidate();
        Rect rect = null;
        RectF clip = currentObject.getShowRectF();
        // A non-empty show rect means the doodle covers only the zoomed window, so it is placed
        // into a full-size bitmap first.
        if (!clip.isEmpty()) {
            int width = currentObject.getWidth();
            int height = currentObject.getHeight();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            rect = new Rect();
            float crop_width = clip.width();
            float crop_height = clip.height();
            // Same mapping as the segment preview: for clip left -0.5, width 2 and image width
            // 1000, left = 0.5/2*1000 = 250.
            rect.left = (int) (Math.abs(clip.left) / crop_width * width);
            rect.top = (int) (Math.abs(clip.top) / crop_height * height);
            // Width is the image width divided by the zoom, 1000/2 = 500, so right = 750.
            rect.right = (int) (rect.left + width * 1 / crop_width);
            rect.bottom = (int) (rect.top + height * 1 / crop_height);

            canvas.drawBitmap(bitmap, null, rect, null);
            viewModel.process(currentObject, result);
            bitmap.recycle();
        } else {
            // With an empty show rect, the doodle bitmap is passed on as is.
            viewModel.process(currentObject, bitmap);
        }
    }

    @Override
    public void doMask(Bitmap mask) {
        revokeList = new ArrayList<>();
        viewModel.process(currentObject, mask);
    }

    @Override
    public ViewGroup getTextParent() {
        return previewLayout;
    }

    @Override
    public PEImageObject getBuildMedia() {
        return currentObject;
    }

    @Override
    public void showLoading(String title) {
        SysAlertDialog.showLoadingDialog(this, title).setCancelable(false);
    }

    @Override
    public void hideLoading() {
        SysAlertDialog.cancelLoadingDialog();
    }

    @Override
    public void onCancel() {
        onBackPressed();
    }

    @Override
    public void requestSave() {
        saveEditedImage();
    }

    @Override
    public void onSure() {
        // With nothing drawn, it can finish at once; otherwise it saves first and lets
        // onBitmapSave call createResult.
        if (doodleView.isEmpty()) {
            createResult();
        } else {
            isSave = true;
            requestSave();
        }
    }

    /**
     * Builds the launch intent under the same extra key that onCreate reads and createResult
     * writes.
     */
    public static Intent createIntent(Context context, PEImageObject recordInfo) {
        Intent intent = new Intent(context, ErasePenActivity.class);
        intent.putExtra("_edit__edit_image", recordInfo);
        return intent;
    }

}
