/*
 * Runs a mosaic painting session over one PEImageObject: a DoodleView laid over the editor
 * container maps each touch into the image's normalized space and feeds it to a DoodleInfo bound
 * to DoodleMosaicPenVM. setImageObject must come before onCreateView, whose initView and initData
 * load the mosaic brush list and keep a copy of any doodle already on the image's ImageOb tag. The
 * first stroke builds or reuses the DoodleInfo in prepareDoodle. Sure stores the doodle on the
 * image; cancel removes it and puts back the saved copy, or clears the doodle when there was none.
 */
package com.lannovo.uisdk.fragment.doodle;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.bean.DataBean;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.BasicPenAdapter;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.model.doodle.Config;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.lannovo.uisdk.bean.model.doodle.DoodleManager;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.callback.ViewSet;
import com.lannovo.uisdk.data.vm.DoodleMosaicPenVM;
import com.lannovo.uisdk.fragment.BaseFragment;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.ViewFinder;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.dalrivio.common.helper.WrapContentLinearLayoutManager;
import com.lannovo.uisdk.widget.DoodleView;
import com.lannovo.widget.ExtSeekBar;
import com.lannovo.widget.loading.CustomLoadingView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.doodle.FillImage;
import com.alvaza.models.PEImageObject;

import java.io.IOException;
import java.util.List;

/**
 * 马赛克
 */
public class MosaicBrushFragment extends BaseFragment {
    /**
     * Both are the host activity, cast in onAttach.
     */
    private EditorController editorController;
    private ViewSet viewSet;
    private DoodleView doodleView;
    private View toolbarView;
    private RadioGroup modeGroup;
    private Button revokeButton;
    private Button undoButton;
    private RadioButton eraserButton;
    private RadioButton penButton;
    /**
     * Maps preview-pixel touch points into the image's unrotated frame, centered in the preview;
     * rebuilt in prepareDoodle from the image's show rect and angle.
     */
    private final Matrix touchMatrix = new Matrix();
    private PEImageObject imageObject;

    /**
     * Fixed sort with id "0", used as the key for mosaic brush items and for parsing their
     * configs.
     */
    private final SortBean mosaicSort = new SortBean();
    private DoodleMosaicPenVM penViewModel;
    private BasicPenAdapter brushAdapter;
    /**
     * The doodle being edited; null until a stroke starts or an existing one is found on the
     * image, and reset by setImageObject.
     */
    private DoodleInfo doodleInfo;
    /**
     * Keeps the panel title from being set again on every stroke; cancelDoodle reads it to hide
     * the title.
     */
    private boolean titleShown = false;
    private ExtSeekBar seekBar;
    private CustomLoadingView loadingView;

    /**
     * Copy of the doodle as it was before this session; cancel restores it, and null means the
     * image had no doodle.
     */
    @Nullable
    private DoodleInfo originalDoodleInfo = null;

    private void initData() {
        mosaicSort.setId("0");
        mosaicSort.setName("mosaicBrush");
        FragmentActivity ac = getActivity();
        Application application = null;
        if (ac != null) {
            application = ac.getApplication();
        }
        if (application != null) {
            penViewModel = new ViewModelProvider(ac, new ViewModelProvider.AndroidViewModelFactory(application))
                    .get(DoodleMosaicPenVM.class);
        }
        if (penViewModel != null) {
            penViewModel.getTypeLiveData().observe(getViewLifecycleOwner(), this::onMosaicEvent);
            penViewModel.getModeLiveData().observe(getViewLifecycleOwner(), this::onModeChanged);
            // The base config is set before the item lookup and the mosaic config after it, so the
            // mosaic config is the one left in place.
            penViewModel.setConfig(DoodleManager.getInstance().getBaseConfig(requireContext()));
            List<DataBean> items = penViewModel.getItemList(mosaicSort);
            // Cached items fill the list at once with the first selected; otherwise a request is
            // made and onMosaicEvent fills the list later.
            if (items != null && items.size() > 0) {
                brushAdapter.setData(items, 0);
                loadingView.setVisibility(View.GONE);
            } else {
                penViewModel.requestItems(mosaicSort);
            }
            penViewModel.setConfig(DoodleManager.getInstance().getMosaicConfig(requireContext()));
        }

        // An existing ImageOb tag supplies its DoodleInfo, which is copied for cancel; an image
        // without a tag gets a new one and doodleInfo stays null until the first stroke.
        if (imageObject != null) {
            ImageOb imageOb = (ImageOb) imageObject.getTag();
            if (imageOb == null) {
                imageOb = ImageObHelper.getImageOb(imageObject);
                imageObject.setTag(imageOb);
            } else {
                doodleInfo = imageOb.getDoodleInfo();
            }
            if (doodleInfo != null)
                originalDoodleInfo = doodleInfo.copy();
            updateButtons();
        }
    }

    /**
     * Runs at each stroke start: shows the title once, rebuilds touchMatrix for the image's
     * current rect and angle, and creates or looks up the DoodleInfo only while it is still null.
     */
    private void prepareDoodle() {
        if (null == imageObject)
            return;
        if (!titleShown) {
            editorController.getPanelProvider().setTitle(getString(R.string.lannovo_mosaic), 115);
            titleShown = true;
        }
        float previewWidth = editorController.getEditor().getPreviewWidth();
        float previewHeight = editorController.getEditor().getPreviewHeight();
        touchMatrix.set(buildTransformMatrix(imageObject.getShowRectF(), imageObject.getShowAngle()));

        if (doodleInfo == null) {
            ImageOb imageOb = (ImageOb) imageObject.getTag();
            if (imageOb == null) {
                imageOb = ImageObHelper.getImageOb(imageObject);
                imageObject.setTag(imageOb);
            } else {
                doodleInfo = imageOb.getDoodleInfo();
            }
            // A new doodle is filled from the image, given the preview size and the shown rect's
            // on-screen aspect, and registered with the virtual image. A rect 0.5 wide and 0.25
            // high on a 1000 by 800 preview gives asp = 500 / 200 = 2.5.
            if (doodleInfo == null) {
                doodleInfo = new DoodleInfo();
                RectF showRectF = new RectF(imageObject.getShowRectF());
                FillImage fillImage = new FillImage(imageObject.getInternal(), null);
                doodleInfo.getDoodle().fillImage(fillImage);
                float asp = showRectF.width() * previewWidth / (showRectF.height() * previewHeight);
                doodleInfo.getDoodle().setPreviewSize(previewWidth, previewHeight, asp);
                doodleInfo.setShowRectF(imageObject.getShowRectF());
                doodleInfo.setAngle(-imageObject.getShowAngle());
                editorController.getVirtualImage().updateDoodle(doodleInfo.getDoodle());
            } else {
                // A doodle found on the tag is copied so that cancel can restore it.
                originalDoodleInfo = doodleInfo.copy();
            }
        }
        // The view model is told whether the eraser is checked at bind time.
        if (penViewModel != null && doodleInfo != null) {
            penViewModel.bindDoodle(doodleInfo, eraserButton.isChecked());
        }
    }

    /**
     * The tool buttons live in the host's sure view rather than this fragment's layout; that view
     * is shown here and hidden on sure, cancel and during each stroke.
     */
    private void initToolbar() {
        toolbarView = viewSet.getSureView();
        toolbarView.setVisibility(View.VISIBLE);
        modeGroup = ViewFinder.find(toolbarView, R.id.rgMenu);
        eraserButton = ViewFinder.find(toolbarView, R.id.btnEraser);
        penButton = ViewFinder.find(toolbarView, R.id.btnPen);
        modeGroup.setOnCheckedChangeListener(this::onToolChecked);

        revokeButton = ViewFinder.find(toolbarView, R.id.btnRevoke);
        undoButton = ViewFinder.find(toolbarView, R.id.btnUndo);
        revokeButton.setOnClickListener(this::onRevokeClicked);
        undoButton.setOnClickListener(this::onUndoClicked);
    }

    private void initBrushList() {
        RecyclerView brushRecycler = findView(R.id.rvMosaic);
        brushRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        brushAdapter = new BasicPenAdapter(getContext(), Glide.with(this));
        brushAdapter.setNameHidden(false);
        brushAdapter.setOnItemSelectedListener(this::onBrushSelected);
        brushRecycler.setAdapter(brushAdapter);
    }

    /**
     * Ignores the event type and reloads the mosaic items. The first item is applied at once when
     * its zip is cached, otherwise the adapter downloads it; an empty or null result shows the
     * load error.
     */
    private void onMosaicEvent(String type) {
        List<DataBean> items = penViewModel.getItemList(mosaicSort);
        brushAdapter.setData(items, 0);
        if (items != null && items.size() > 0) {
            DataBean pen = items.get(0);
            String cache = PathUtils.getZipCachePath(pen.getFile());
            if (FileUtils.isExist(cache)) {
                applyBrush(pen);
            } else {
                brushAdapter.downloadIfNeeded(0, pen);
            }
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.loadError(getString(R.string.lannovo_load_error));
        }
    }

    /**
     * Mode 0 hands the switch to selectPen; mode 1 does so only while the pen button is checked;
     * other values do nothing.
     */
    private void onModeChanged(Integer mode) {
        if (mode == 0) {
            selectPen();
        } else if (mode == 1 && penButton.isChecked()) {
            selectPen();
        }
    }

    /**
     * Toolbar and brush list are built first because the touch listener and initData use them. The
     * DoodleView fills the editor container; a stroke start hides the toolbar and prepares the
     * doodle, and a stroke end shows it again and commits the stroke.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        initToolbar();
        initBrushList();
        loadingView = findView(R.id.loading);
        doodleView = new DoodleView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        doodleView.setLayoutParams(layoutParams);
        doodleView.setListener(new DoodleView.OnDoodleListener() {
            // Preview size and aspect are read at each stroke start and reused for every move of
            // that stroke.
            float w, h, asp;

            @Override
            public void onMoveStart(float x, float y) {
                w = editorController.getEditor().getPreviewWidth();
                h = editorController.getEditor().getPreviewHeight();
                asp = w / h;
                toolbarView.setVisibility(View.GONE);
                prepareDoodle();
                if (doodleInfo != null) {
                    float[] point = mapTouchPoint(x, y);
                    // Every point is sent with a fixed pressure of 1.0.
                    doodleInfo.startPaint(point[0], point[1], 1.0f);
                }
            }

            @Override
            public void onMoving(float x, float y) {
                if (doodleInfo != null) {
                    float[] point = mapTouchPoint(x, y);
                    doodleInfo.painting(point[0], point[1], 1.0f);
                }
            }

            // Takes x and y as fractions of the preview, scales them to pixels and applies
            // touchMatrix, then renormalizes against the doodle's aspect, where the image fills a
            // centered band. Callers check doodleInfo for null first. Preview 1000 by 1000 (asp 1)
            // with doodle asp 2: the band starts at (1 - 0.5) / 2 * 1000 = 250 and is 500 high, so
            // y = 500 maps to 0.5. A doodle taller than the preview is handled the same way along
            // x; a non-positive doodle aspect just divides by the preview size.
            float[] mapTouchPoint(float x, float y) {
                float[] point = new float[]{x * w, y * h};
                touchMatrix.mapPoints(point, point);

                if (doodleInfo.getDoodle().getAsp() > 0) {
                    float doodleAsp = doodleInfo.getDoodle().getAsp();
                    if (doodleAsp > asp) {
                        point[0] /= w;
                        point[1] -= ((1 - asp / doodleAsp) / 2) * h;
                        point[1] /= asp * h / doodleAsp;
                    } else {
                        point[0] -= ((1 - doodleAsp / asp) / 2) * w;
                        point[0] /= w * doodleAsp / asp;
                        point[1] /= h;
                    }
                } else {
                    point[0] /= w;
                    point[1] /= h;
                }
                return point;
            }

            @Override
            public void onMoveEnd() {
                toolbarView.setVisibility(View.VISIBLE);
                endPaint();
            }
        });
        editorController.getContainer().addView(doodleView);

        seekBar = findView(R.id.seekbar);
        {
            Context context = getContext();
            if (context != null)
                seekBar.setBgColor(ContextCompat.getColor(context, R.color.lannovo_config_titlebar_bg));
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && penViewModel != null) {
                    penViewModel.setBrushSize(progress * 1.0f / MosaicBrushFragment.this.seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    // 构造touchMatrix需要的矩阵
    private Matrix buildTransformMatrix(RectF rectF, float angle) {
        // Rotates by angle about the rect's center in pixels, moves that center to the preview
        // center, then scales by 1 / rect width about the preview center so the rect's width fills
        // the preview. A rect 0.5 wide centered at (0.25, 0.5) on a 1000 by 800 preview shifts by
        // (250, 0) and scales by 2. Only the width sets the scale, for both axes.
        float w = editorController.getEditor().getPreviewWidth();
        float h = editorController.getEditor().getPreviewHeight();
        float rectWidth = rectF.width();
        float dx = (0.5f - rectF.centerX()) * w;
        float dy = (0.5f - rectF.centerY()) * h;
        Matrix touch = new Matrix();
        touch.postRotate(angle, rectF.centerX() * w, rectF.centerY() * h);
        touch.postTranslate(dx, dy);
        float scale = 1 / rectWidth;
        touch.postScale(scale, scale, w * 0.5f, h * 0.5f);
        return touch;
    }

    private void onToolChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btnPen) {
            selectPen();
        } else if (checkedId == R.id.btnEraser) {
            selectEraser();
        }
    }

    /**
     * Without an erase config the group is switched back to the pen, so the checked button matches
     * the tool in use.
     */
    private void selectEraser() {
        Config eraseConfig = DoodleManager.getInstance().getEraseConfig(getContext());
        if (eraseConfig != null) {
            penViewModel.setEraseConfig(eraseConfig);
        } else {
            modeGroup.check(R.id.btnPen);
        }
    }

    /**
     * Acts only while the eraser is checked; the group change then reaches onToolChecked, which
     * calls selectPen again with nothing left to do.
     */
    private void selectPen() {
        if (eraserButton.isChecked())
            modeGroup.check(R.id.btnPen);
    }

    private void onRevokeClicked(View view) {
        revoke();
    }

    /**
     * Steps the doodle history back and refreshes both buttons; nothing happens before a doodle
     * exists.
     */
    private void revoke() {
        if (doodleInfo != null) {
            doodleInfo.revoke();
            updateButtons();
        }
    }

    private void onUndoClicked(View view) {
        redo();
    }

    /**
     * The undo button's handler runs DoodleInfo.reduction and refreshes both buttons.
     */
    private void redo() {
        if (doodleInfo != null) {
            doodleInfo.reduction();
            updateButtons();
        }
    }

    /**
     * A cached zip applies the brush at once; without it the adapter is asked to download the item
     * at that position.
     */
    private void onBrushSelected(int position, Object data) {
        DataBean pen = (DataBean) data;
        String cache = PathUtils.getZipCachePath(pen.getFile());
        if (FileUtils.isExist(cache)) {
            applyBrush(pen);
        } else {
            brushAdapter.downloadIfNeeded(position, pen);
        }
    }

    public static MosaicBrushFragment newInstance() {
        MosaicBrushFragment fragment = new MosaicBrushFragment();
        return fragment;
    }

    /**
     * Commits the stroke, then refreshes the buttons so the new step can be revoked.
     */
    private void endPaint() {
        if (doodleInfo != null) {
            doodleInfo.endPaint();
            updateButtons();
        }
    }

    /**
     * With a doodle: hides the title if shown, removes this session's doodle from the virtual
     * image, then either clears the image's doodle (no saved copy) or restores the copy,
     * re-registers it and refreshes the image. The overlay is removed, the toolbar hidden and the
     * callback told in every case.
     */
    private void cancelDoodle() {
        if (doodleInfo != null) {
            if (titleShown) {
                editorController.getPanelProvider().hideTitle();
            }
            ImageOb imageOb = (ImageOb) imageObject.getTag();
            if (imageOb == null) {
                imageOb = ImageObHelper.getImageOb(imageObject);
                imageObject.setTag(imageOb);
            }
            editorController.getVirtualImage().deleteDoodle(doodleInfo.getDoodle());
            if (originalDoodleInfo == null) {
                imageOb.setDoodleInfo(null);
                imageObject.setDoodle(null);
            } else {
                imageOb.setDoodleInfo(originalDoodleInfo);
                imageObject.setDoodle(originalDoodleInfo.getDoodle());
                editorController.getVirtualImage().updateDoodle(originalDoodleInfo.getDoodle());
                imageObject.refresh();
            }
        }
        editorController.getContainer().removeView(doodleView);
        toolbarView.setVisibility(View.GONE);
        callback.onCancel();
    }

    /**
     * Same unzip steps as the pen materials: a missing md5 directory is unzipped from the cached
     * zip, an unzip failure deletes the partial directory and shows a short load-error toast, and
     * a missing zip returns. The config is parsed against the fixed mosaic sort.
     */
    private void applyBrush(DataBean pen) {
        if (penViewModel == null)
            return;
        String md5Dir = PathUtils.getMd5CacheDirPath(pen.getFile());
        if (!FileUtils.isExist(md5Dir)) {
            String cacheZip = PathUtils.getZipCachePath(pen.getFile());
            if (FileUtils.isExist(cacheZip)) {
                try {
                    FileUtils.unzip(cacheZip, md5Dir);
                } catch (IOException e) {
                    FileUtils.deleteAll(md5Dir);
                    Context context = getContext();
                    if (context != null)
                        Toast.makeText(context, R.string.lannovo_load_error, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                return;
            }
        }
        Config config = DoodleManager.getInstance().parsingConfig(mosaicSort, pen, md5Dir);
        if (config != null)
            penViewModel.setConfig(config);
    }

    /**
     * Without a doodle both buttons are off; otherwise each follows whether its history step is
     * available.
     */
    private void updateButtons() {
        if (doodleInfo == null) {
            revokeButton.setEnabled(false);
            undoButton.setEnabled(false);
        } else {
            revokeButton.setEnabled(doodleInfo.isRevoke());
            undoButton.setEnabled(doodleInfo.isReduction());
        }
    }

    /**
     * Asks for confirmation only when a doodle exists; declining keeps the session open.
     */
    @Override
    public void onCancelClicked() {
        if (doodleInfo != null) {
            showConfirmDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    cancelDoodle();
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            cancelDoodle();
        }
    }

    /**
     * Keeps the edited doodle by storing it on the image's ImageOb tag and on the image itself;
     * with no doodle the image is left as it was.
     */
    @Override
    public void onSureClicked() {
        if (doodleInfo != null && imageObject != null) {
            ImageOb imageOb = (ImageOb) imageObject.getTag();
            if (imageOb == null) {
                imageOb = ImageObHelper.getImageOb(imageObject);
                imageObject.setTag(imageOb);
            }
            imageOb.setDoodleInfo(doodleInfo);
            imageObject.setDoodle(doodleInfo.getDoodle());
        }
        editorController.getContainer().removeView(doodleView);
        toolbarView.setVisibility(View.GONE);
        callback.onSure();
    }

    /**
     * A host that does not implement both EditorController and ViewSet fails here with a
     * ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = getContext();
        this.editorController = (EditorController) context;
        this.viewSet = (ViewSet) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_doodle_mosaic, container, false);
        ((TextView) findView(R.id.tvBottomTitle)).setText(R.string.lannovo_mosaic);
        // initView must run before initData, which fills brushAdapter and uses loadingView.
        initView();
        initData();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    /**
     * Clears both doodle fields so a new image never picks up the previous session's doodle; call
     * before onCreateView so initData sees the image.
     */
    public void setImageObject(PEImageObject imageObject) {
        doodleInfo = null;
        originalDoodleInfo = null;
        this.imageObject = imageObject;
    }
}
