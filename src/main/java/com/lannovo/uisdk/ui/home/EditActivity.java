package com.lannovo.uisdk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.base.BaseExportActivity;
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.UndoInfo;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.lannovo.uisdk.callback.CompleteListener;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.callback.FragmentProvider;
import com.lannovo.uisdk.callback.ViewSet;
import com.lannovo.uisdk.data.EditorDataProvider;
import com.lannovo.uisdk.data.EditorPanel;
import com.lannovo.uisdk.data.vm.EditVM;
import com.lannovo.uisdk.edit.DraftManager;
import com.lannovo.uisdk.edit.EditDataHandler;
import com.lannovo.uisdk.edit.EditDragHandler;
import com.lannovo.uisdk.export.DataManager;
import com.lannovo.uisdk.fragment.AlphaFragment;
import com.lannovo.uisdk.fragment.BlurryFragment;
import com.lannovo.uisdk.fragment.doodle.DoodleFragment;
import com.lannovo.uisdk.fragment.doodle.MosaicBrushFragment;
import com.lannovo.uisdk.fragment.FilterConfigFragment;
import com.lannovo.uisdk.fragment.HDRFragment;
import com.lannovo.uisdk.fragment.MagnifierFragment;
import com.lannovo.uisdk.fragment.MaskFragment;
import com.lannovo.uisdk.fragment.FogFragment;
import com.lannovo.uisdk.fragment.PipFragment;
import com.lannovo.uisdk.fragment.RectAdjustFragment;
import com.lannovo.uisdk.fragment.StickerFragment;
import com.lannovo.uisdk.fragment.SubtitleFragment;
import com.lannovo.uisdk.fragment.WatermarkFragment;
import com.lannovo.uisdk.fragment.callback.HostCallback;
import com.lannovo.uisdk.fragment.callback.IFragmentMenuCallBack;
import com.lannovo.uisdk.fragment.canvas.CanvasFragment;
import com.lannovo.uisdk.fragment.canvas.SkyFragment;
import com.lannovo.uisdk.fragment.filter.FilterFragmentLookup;
import com.lannovo.uisdk.fragment.main.IMainPipMenu;
import com.lannovo.uisdk.fragment.main.MenuCallback;
import com.lannovo.uisdk.fragment.main.RectAdjustHost;
import com.lannovo.uisdk.fragment.main.Type;
import com.lannovo.uisdk.fragment.main.child.PipMenuFragment;
import com.lannovo.uisdk.fragment.main.child.StickerMenuFragment;
import com.lannovo.uisdk.fragment.main.child.SubMenuFragment;
import com.lannovo.uisdk.fragment.main.fg.PipLayerHandler;
import com.lannovo.uisdk.fragment.main.filter.FilterFragment;
import com.lannovo.uisdk.fragment.v1.AlbumFragment;
import com.lannovo.uisdk.launcher.ActivityLauncher;
import com.lannovo.uisdk.launcher.ActivityResultListener;
import com.lannovo.uisdk.listener.IEditCallback;
import com.lannovo.uisdk.listener.ImageHandlerListener;
import com.lannovo.uisdk.util.edit.config.EditConfig;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.util.helper.PictureAnalyzer;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.lannovo.uisdk.widget.edit.DragBorderLineView;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.ImageConfig;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The image editor: a picture ("_param_edit_image_path") or a draft ("_param_edit_draft_id") in
 * the preview, opened on a tool ("_param_edit_function"); saving exports the picture (after the
 * host's export guide when the ExportConfiguration asks for it) and returns its path under
 * "edit_result"; leaving keeps the edit as a draft. The tool opens its panel over the preview;
 * the panels drive the editor through EditorController.
 */
public class EditActivity extends BaseExportActivity implements HostCallback, EditorController, EditorPanel.Host, ViewSet,
        ImageHandlerListener, IEditCallback, FragmentProvider, IFragmentMenuCallBack, IMainPipMenu, MenuCallback, RectAdjustHost {
    public static final String PARAM_IMAGE_PATH = "_param_edit_image_path";
    public static final String PARAM_FUNCTION = "_param_edit_function";
    public static final String PARAM_DRAFT_ID = "_param_edit_draft_id";
    /** Panels that no home tool opens, by the ids that the editor opens them by. */
    public static final int PANEL_FOG = 101;
    public static final int PANEL_HDR = 111;
    public static final int PANEL_WATERMARK = 113;
    public static final int PANEL_LAYER = 115;
    public static final int PANEL_STICKER_MENU = 130;
    public static final int PANEL_MAGNIFIER = 116;
    public static final int PANEL_MOSAIC_BRUSH = 124;
    public static final int PANEL_ALPHA = 117;

    private PreviewFrameLayout previewLayout;
    private VirtualIImageInfo imageInfo;
    private int function;
    private EditorPanel bottomPanel;
    /** The preview's background follows the canvas panel's edits. */
    private final EditConfig editConfig = new EditConfig(() -> applyScene(virtualImage));
    private EditDataHandler paramHandler;
    private EditDragHandler dragHandler;
    private PipLayerHandler pipLayerHandler;
    private final FilterFragment layerPanel = new FilterFragment();
    /** The layers' pictures as they were when the open panel opened (for its cancel). */
    private final List<PEImageObject> panelBase = new ArrayList<>();
    /** The background blur screen's result over the picture, null without one. */
    private DewatermarkObject bgBlur;

    public static Intent createIntent(Context context, String path, int function) {
        return new Intent(context, EditActivity.class)
                .putExtra(PARAM_IMAGE_PATH, path)
                .putExtra(PARAM_FUNCTION, function);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_activity_edit);
        DraftManager.getInstance().init(this);
        imageInfo = load(getIntent());
        if (imageInfo == null || imageInfo.getCollageInfos().isEmpty()) {
            showToast(R.string.lannovo_load_error);
            finish();
            return;
        }
        DraftManager.getInstance().setVirtualIImageInfo(imageInfo);
        function = getIntent().getIntExtra(PARAM_FUNCTION, 0);
        previewLayout = findView(R.id.contentViewLayout);
        previewView = findView(R.id.virtualImageView);
        previewView.setUndoList(imageInfo.getFilterList());
        findView(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        findView(R.id.btnRight).setOnClickListener(v -> startExport());
        findView(R.id.btnTemplate).setOnClickListener(v -> launcher.openMakeTemplate());
        bottomPanel = new EditorPanel(findView(R.id.tvTitle), this);
        paramHandler = new EditDataHandler(imageInfo);
        dragHandler = new EditDragHandler(imageInfo, () -> applyScene(virtualImage));
        // The layer menus follow the layers through the editor's EditVM.
        EditVM editVM = new ViewModelProvider(this).get(EditVM.class);
        editVM.prepare(this);
        editVM.getCollageLiveData().setValue(imageInfo.getCollageInfos());
        pipLayerHandler = new PipLayerHandler(imageInfo.getCollageInfos(), () -> {
            applyScene(virtualImage);
            editVM.getCollageLiveData().setValue(imageInfo.getCollageInfos());
        });
        layerPanel.setLayerHandler(pipLayerHandler);
        virtualImage = new VirtualImage();
        previewView.post(() -> applyScene(virtualImage));
        launcher.registerLaunchers(this);
        // The main menu shows while no menu or panel is open.
        View mainMenu = findView(R.id.mainMenu);
        getSupportFragmentManager().addOnBackStackChangedListener(() -> mainMenu.setVisibility(
                getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
        findView(R.id.btnMainPip).setOnClickListener(v -> openPanel(ImageEditFunctionResultContract.FUN_OVERLAY));
        findView(R.id.btnMainText).setOnClickListener(v -> openPanel(ImageEditFunctionResultContract.FUN_TEXT));
        findView(R.id.btnMainSticker).setOnClickListener(v -> openPanel(PANEL_STICKER_MENU));
        findView(R.id.btnMainWatermark).setOnClickListener(v -> openPanel(PANEL_WATERMARK));
        if (savedInstanceState == null) {
            openPanel(function);
        }
    }

    /** Opens a panel over the open menu; its sure or cancel goes back to that menu. */
    private void showPanel(Fragment panel) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.childFragmentContainer, panel)
                .addToBackStack(null)
                .commit();
    }

    /** Keeps the layers' pictures as they are now, which restore puts back. */
    private void keepBase() {
        panelBase.clear();
        for (CollageInfo info : imageInfo.getCollageInfos()) {
            panelBase.add(info.getImageObject().copy());
        }
    }

    /** Whether the open menu is the text or sticker menu, whose tools act on the caption or sticker being edited. */
    private boolean editsElement() {
        Fragment menu = getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
        return menu instanceof SubMenuFragment || menu instanceof StickerMenuFragment;
    }

    /** Opens the panel of a tool (ImageEditFunctionResultContract.FUN_*, PANEL_*); false for a tool without one. */
    public boolean openPanel(int function) {
        Fragment panel = null;
        keepBase();
        if (function == ImageEditFunctionResultContract.FUN_ADJUST) {
            // The panel adjusts through the editor's filters (its mode 108), not in the picture mode (115)
            // that the filter and mosaic panels leave. The undo step keeps the filters from before the
            // panel, for its cancel.
            previewView.setMode(108);
            previewView.setUndoInfo(new UndoInfo(previewView.getMode(), previewView.getFilters()));
            panel = FilterConfigFragment.newInstance();
        }
        if (function == ImageEditFunctionResultContract.FUN_FILTER) {
            FilterFragmentLookup filter = FilterFragmentLookup.newInstance();
            filter.bindImageObject(imageInfo.getCollageInfos().get(0).getImageObject());
            panel = filter;
        }
        if (function == ImageEditFunctionResultContract.FUN_GRAFFITI) {
            panel = DoodleFragment.newInstance();
        }
        if (function == ImageEditFunctionResultContract.FUN_CANVAS) {
            CanvasFragment canvas = CanvasFragment.newInstance();
            canvas.setImageInfo(imageInfo.getExtImageInfo());
            panel = canvas;
        }
        if (function == ImageEditFunctionResultContract.FUN_SKY) {
            SkyFragment sky = SkyFragment.newInstance();
            sky.setCollageInfo(imageInfo.getCollageInfos().get(0));
            panel = sky;
        }
        if (function == PANEL_HDR) {
            HDRFragment hdr = HDRFragment.newInstance();
            hdr.setCollageInfo(imageInfo.getCollageInfos().get(0));
            panel = hdr;
        }
        if (function == PANEL_MAGNIFIER) {
            MagnifierFragment magnifier = MagnifierFragment.newInstance();
            magnifier.setImageObject(imageInfo.getCollageInfos().get(0).getImageObject());
            magnifier.setTextColorpickerView(findView(R.id.text_color_picker));
            panel = magnifier;
        }
        if (function == PANEL_FOG) {
            FogFragment fog = FogFragment.newInstance();
            fog.setCollageInfo(imageInfo.getCollageInfos().get(0));
            panel = fog;
        }
        if (function == ImageEditFunctionResultContract.FUN_OVERLAY) {
            panel = PipMenuFragment.newInstance();
        }
        if (function == ImageEditFunctionResultContract.FUN_TEXT) {
            panel = SubMenuFragment.newInstance();
        }
        if (function == PANEL_STICKER_MENU) {
            panel = StickerMenuFragment.newInstance();
        }
        if (function == PANEL_LAYER) {
            panel = PipFragment.newInstance();
        }
        if (function == PANEL_MOSAIC_BRUSH) {
            MosaicBrushFragment mosaic = MosaicBrushFragment.newInstance();
            mosaic.setImageObject(imageInfo.getCollageInfos().get(0).getImageObject());
            panel = mosaic;
        }
        if (function == PANEL_ALPHA) {
            panel = alphaPanel(imageInfo.getCollageInfos().get(0), editsElement() ? dragHandler.getEditSticker() : null);
        }
        if (function == PANEL_WATERMARK) {
            panel = WatermarkFragment.newInstance();
        }
        if (function == ImageEditFunctionResultContract.FUN_MASK) {
            MaskFragment mask = MaskFragment.newInstance();
            mask.setImageObject(imageInfo.getCollageInfos().get(0).getImageObject());
            mask.setContainer(findView(R.id.maskContainer));
            panel = mask;
        }
        if (function == ImageEditFunctionResultContract.FUN_BLUR) {
            BlurryFragment blurry = BlurryFragment.newInstance();
            blurry.setCollageInfo(imageInfo.getCollageInfos().get(0));
            panel = blurry;
        }
        PEImageObject picture = imageInfo.getCollageInfos().get(0).getImageObject();
        if (function == ImageEditFunctionResultContract.FUN_BEAUTY) {
            launcher.openBeauty(this, picture, false);
            return true;
        }
        if (function == ImageEditFunctionResultContract.FUN_KOUTU) {
            launcher.openSegment(this, picture, false);
            return true;
        }
        if (panel == null) {
            return false;
        }
        if (panel instanceof SkyFragment || panel instanceof HDRFragment) {
            // these panels work on the picture's analysis: its sky, its HDR version
            Fragment analysed = panel;
            SysAlertDialog.showLoadingDialog(this, R.string.common_loading);
            PictureAnalyzer.analyse(this, picture, () -> {
                SysAlertDialog.cancelLoadingDialog();
                if (!isDestroyed()) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.childFragmentContainer, analysed)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            });
            return true;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.childFragmentContainer, panel)
                .addToBackStack(null)
                .commit();
        return true;
    }

    /** The tool screens' results come back to the picture (the first layer). */
    private final ActivityLauncher launcher = new ActivityLauncher(new ActivityResultListener() {
        @Override
        public void onFirstImagePicked(String path) {
        }

        @Override
        public void onSecondImagePicked(String path) {
            replacePicture(imageInfo.getCollageInfos().get(0), path);
            applyScene(virtualImage);
        }

        @Override
        public void onEditResult(android.graphics.RectF rect, int actionType) {
            // the crop frame comes back as a fraction of the picture
            PEImageObject picture = imageInfo.getCollageInfos().get(0).getImageObject();
            picture.setClipRectF(new android.graphics.RectF(rect.left * picture.getWidth(), rect.top * picture.getHeight(),
                    rect.right * picture.getWidth(), rect.bottom * picture.getHeight()));
            applyScene(virtualImage);
        }

        /** The beauty values go with the picture; faceMedia is the picture with the hair baked in. */
        @Override
        public void onBeautyResult(boolean isAdd, FilterInfo filterInfo, String faceMedia) {
            CollageInfo collage = imageInfo.getCollageInfos().get(0);
            if (!TextUtils.isEmpty(faceMedia) && !faceMedia.equals(collage.getMediaPath())) {
                replacePicture(collage, faceMedia);
            }
            ImageObHelper.getImageOb(collage.getImageObject()).setBeauty(filterInfo);
            collage.getImageObject().getInternal().setBeautyValueList(filterInfo.getBeautyValueList());
            applyScene(virtualImage);
        }

        /** The cut-out takes the picture's place. */
        @Override
        public void onSegmentResult(String path) {
            replacePicture(imageInfo.getCollageInfos().get(0), path);
            applyScene(virtualImage);
        }

        /** The background blur: the picture blurred, at the strength, where the mask is opaque. */
        @Override
        public void onBlurResult(String blurFile, float intensity) {
            try {
                bgBlur = new DewatermarkObject(blurFile);
                bgBlur.setShowRectF(new android.graphics.RectF(0, 0, 1, 1));
                bgBlur.setValue(intensity);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            applyScene(virtualImage);
        }

        @Override
        public void onEraseResult(PEImageObject media) {
            imageInfo.getCollageInfos().get(0).setMedia(media);
            applyScene(virtualImage);
        }
    });

    /** The opacity panel on the sticker (if one is given), else on a layer: live changes show, cancel puts the opacity back. */
    private AlphaFragment alphaPanel(CollageInfo collage, StickerInfo sticker) {
        AlphaFragment alpha = new AlphaFragment();
        alpha.setAlphaCallback(sticker != null ? sticker.getAlpha() : collage.getAlpha(), new AlphaFragment.AlphaCallback() {
            private void setAlpha(float progress) {
                if (sticker != null) {
                    sticker.setAlpha(progress);
                } else {
                    collage.setAlpha(progress);
                }
            }

            @Override
            public void onAlphaChanged(float progress) {
                setAlpha(progress);
                applyScene(virtualImage);
            }

            @Override
            public void onCancel(float progress) {
                setAlpha(progress);
                applyScene(virtualImage);
                EditActivity.this.onCancel();
            }

            @Override
            public void onSure(float progress, boolean change) {
                setAlpha(progress);
                EditActivity.this.onSure();
            }
        });
        return alpha;
    }

    private void replacePicture(CollageInfo collage, String path) {
        try {
            PEImageObject media = new PEImageObject(this, path);
            // the picture's filter and beauty go on; its mask, HDR, fog and sky were found on the old picture
            ImageOb old = ImageObHelper.getImageOb(collage.getImageObject());
            ImageOb ob = ImageObHelper.getImageOb(media);
            ob.setFilterInfo(old.getFilter());
            ob.setAdjust(old.getAdjust());
            ob.setBeauty(old.getBeauty());
            collage.setMedia(media);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /** The tool the editor was opened on (ImageEditFunctionResultContract.FUN_*), 0 for none. */
    public int getFunction() {
        return function;
    }

    public VirtualIImageInfo getImageInfo() {
        return imageInfo;
    }

    private VirtualIImageInfo load(Intent intent) {
        int draftId = intent.getIntExtra(PARAM_DRAFT_ID, 0);
        if (draftId > 0) {
            return DraftManager.getInstance().queryOne(draftId);
        }
        String path = intent.getStringExtra(PARAM_IMAGE_PATH);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            VirtualIImageInfo info = new VirtualIImageInfo();
            PEImageObject image = new PEImageObject(this, path);
            if (image.getWidth() <= 0 || image.getHeight() <= 0) {
                return null;
            }
            info.getCollageInfos().add(new CollageInfo(image));
            info.setCover(path);
            info.setOriginalProportion(image.getWidth() * 1f / image.getHeight());
            return info;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Puts the picture's filter (the filter panel's) and the editor's filters (the adjust panel's) on the picture. */
    private void applyFilters(PEImageObject picture) {
        List<VisualFilterConfig> configs = new ArrayList<>();
        FilterInfo lookup = ImageObHelper.getImageOb(picture).getFilter();
        if (lookup != null && lookup.getLookupConfig() != null) {
            configs.add(lookup.getLookupConfig());
        }
        for (Object filter : previewView.getFilters()) {
            if (filter instanceof FilterInfo) {
                configs.add(((FilterInfo) filter).getMediaParamImp().toFilterConfig());
            }
        }
        try {
            picture.changeFilterList(configs);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /** Puts the edit's layers into a scene: the first as the picture, the others over it. */
    private void loadScene(VirtualImage image) {
        List<CollageInfo> collages = imageInfo.getCollageInfos();
        PEScene scene = new PEScene(collages.get(0).getImageObject());
        // Behind the picture: its layer's background (a sky), else the edit's background.
        ExtImageInfo ext = imageInfo.getExtImageInfo();
        PEImageObject background = collages.get(0).getBG() != null ? collages.get(0).getBG() : ext.getBackground();
        if (background != null) {
            scene.setBackground(background);
        } else if (ext.getBackgroundColor() != Integer.MIN_VALUE) {
            scene.setBackground(ext.getBackgroundColor());
        }
        image.setPEScene(scene);
        if (paramHandler.getWatermark() != null) {
            DataManager.updateWatermark(image, paramHandler.getWatermark());
        }
        for (DoodleInfo doodle : imageInfo.getDoodleList()) {
            image.addDoodle(doodle.getDoodle());
        }
        if (bgBlur != null) {
            image.addDewatermark(bgBlur.copy());
        }
        for (int i = 1; i < collages.size(); i++) {
            CollageInfo info = collages.get(i);
            if (!info.isHide()) {
                image.addPIPMediaObject(info.getImageObject());
            }
        }
        // Over them the captions, then the stickers (each a picture at its place, turned, mirrored and faded).
        for (WordInfoExt word : imageInfo.getWordInfoList()) {
            image.addSubTemplate(word.getCaption());
        }
        for (StickerInfo sticker : imageInfo.getStickerList()) {
            CaptionLiteObject lite = new CaptionLiteObject(sticker.getPath(), sticker.getRectOriginal());
            lite.setAngle((int) sticker.getRotateAngle());
            lite.setFlipType(sticker.getFlipType());
            lite.setAlpha(sticker.getAlpha());
            image.addCaptionLiteObject(lite);
        }
    }

    @Override
    public void applyScene(VirtualImage virtualImage) {
        virtualImage.reset();
        previewView.reset();
        loadScene(virtualImage);
        PEImageObject picture = imageInfo.getCollageInfos().get(0).getImageObject();
        applyFilters(picture);
        previewView.setPreviewAspectRatio(picture.getWidth() * 1f / picture.getHeight());
        try {
            virtualImage.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ExportConfiguration getExportConfiguration() {
        return SdkEntry.getSdkService().getExportConfig();
    }

    /** Saves the picture at its size, or scaled so that its shorter side is exportMinSide. */
    @Override
    public void exportVideo() {
        PEImageObject picture = imageInfo.getCollageInfos().get(0).getImageObject();
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (exportMinSide > 0 && Math.min(width, height) > 0) {
            float scale = exportMinSide * 1f / Math.min(width, height);
            width = Math.round(width * scale);
            height = Math.round(height * scale);
        }
        File dir = exportDir();
        if (dir == null) {
            showToast(R.string.lannovo_save_error);
            return;
        }
        exportPath = new File(dir, "pe_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        // The preview's scene is bound to the view, so a second scene exports.
        VirtualImage exportImage = new VirtualImage();
        loadScene(exportImage);
        exportImage.export(this, exportPath, new ImageConfig(width, height, 0), exportListener);
    }

    private File exportDir() {
        String savePath = exportConfig != null ? exportConfig.getSavePath() : null;
        File dir = TextUtils.isEmpty(savePath) ? getExternalFilesDir("Pictures") : new File(savePath);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        return dir;
    }

    /** Keeps the edit as a draft (its folder holds config.json), with the editor's filters. */
    public int saveDraft() {
        imageInfo.getFilterList().clear();
        for (Object filter : previewView.getFilters()) {
            if (filter instanceof FilterInfo) {
                imageInfo.getFilterList().add((FilterInfo) filter);
            }
        }
        return DraftManager.getInstance().save(imageInfo);
    }

    @Override
    public VirtualImageView getEditor() {
        return previewView;
    }

    @Override
    public VirtualImage getVirtualImage() {
        return virtualImage;
    }

    /** The frame over the picture, where panels lay their views (the doodle's touch layer). */
    @Override
    public FrameLayout getContainer() {
        return previewLayout;
    }

    @Override
    public FrameLayout getOverlayContainer() {
        return previewLayout;
    }

    @Override
    public FilterFragment getFilterFragment() {
        return layerPanel;
    }

    // The picture picker and the guide lines are not part of this editor's layout yet.

    @Override
    public DragBorderLineView getBorderLineView() {
        return null;
    }

    /** The doodle panels' tools: pen or eraser, revoke and redo. */
    @Override
    public View getSureView() {
        return findView(R.id.doodleToolbar);
    }

    /** The filter panels' strength bar (ll_sbar), shown while a filter is on. */
    @Override
    public View getCancelView() {
        return findView(R.id.ll_sbar);
    }

    @Override
    public View getTitleView() {
        return findView(R.id.ll_sbar);
    }

    @Override
    public AlbumFragment getFragment() {
        return null;
    }

    @Override
    public EditorPanel getBottomPanel() {
        return bottomPanel;
    }

    @Override
    public EditorPanel getPanelProvider() {
        return bottomPanel;
    }

    @Override
    public void setMode(int mode) {
        previewView.setMode(mode);
    }

    /** Puts the layers' pictures back as the open panel found them. */
    @Override
    public void restore() {
        List<CollageInfo> collages = imageInfo.getCollageInfos();
        for (int i = 0; i < panelBase.size() && i < collages.size(); i++) {
            // a copy drops the tag, which holds the picture's filter and beauty
            PEImageObject base = panelBase.get(i).copy();
            base.setTag(collages.get(i).getImageObject().getTag());
            collages.get(i).setMedia(base);
        }
        applyScene(virtualImage);
    }

    // A picture has no timeline: it shows at position 0, at speed 1, and never plays.
    @Override
    public float getSpeed() {
        return 1f;
    }

    @Override
    public int getCurrentPosition() {
        return previewView.getProgress();
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void releaseEditor() {
        previewView.cleanUp();
    }

    @Override
    public void setRange(int start, int end) {
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public void setPosition(int position) {
        previewView.setProgress(position);
    }

    @Override
    public void play() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void hideLoading() {
    }

    /** Redraws the preview with the editor's current filters. */
    @Override
    public void refreshPreview() {
        applyFilters(imageInfo.getCollageInfos().get(0).getImageObject());
        previewView.refresh();
    }

    /** Nothing to animate on a still picture: the listener is told at once. */
    @Override
    public void animateTo(float end, CompleteListener listener) {
        previewView.setProgress((int) end);
        if (listener != null) {
            listener.onComplete();
        }
    }

    /** The position of the layer srcId among the layers, or dstId when it has none. */
    @Override
    public int findIndex(int srcId, int dstId) {
        List<CollageInfo> collages = imageInfo.getCollageInfos();
        for (int i = 0; i < collages.size(); i++) {
            if (collages.get(i).getId() == srcId) {
                return i;
            }
        }
        return dstId;
    }

    @Override
    public void onSure() {
        getSupportFragmentManager().popBackStack();
        applyScene(virtualImage);
    }

    /** Closes the open panel; the position panel's cancel puts back what it moved. */
    @Override
    public void onCancel() {
        if (getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer) instanceof RectAdjustFragment) {
            dragHandler.restore();
            restore();
        }
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onCancel();
            return;
        }
        saveDraft();
        DraftManager.getInstance().onExit();
        super.onBackPressed();
    }

    @Override
    public EditDataHandler getParamHandler() {
        return paramHandler;
    }

    @Override
    public EditDragHandler getEditDragHandler() {
        return dragHandler;
    }

    @Override
    public PipLayerHandler getPipLayerHandler() {
        return pipLayerHandler;
    }

    @Override
    public VirtualImage getEditorImage() {
        return virtualImage;
    }

    /** Leaves the selected element: its edit is kept and the open menu closes. */
    @Override
    public void onExitSelect() {
        dragHandler.onSave();
        onCancel();
    }

    @Override
    public void preMenu() {
        dragHandler.onSave();
    }

    /** The panel's height: pixels above 10, else a share of the screen's height. */
    @Override
    public void setChildFragmentH(float height) {
        FrameLayout container = findView(R.id.childFragmentContainer);
        android.view.ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = height > 10 ? (int) height : (int) (getResources().getDisplayMetrics().heightPixels * height);
        container.setLayoutParams(params);
    }

    /** Rebuilds the preview after the canvas and sky panels changed the background. */
    @Override
    public void updateView() {
        applyScene(virtualImage);
    }

    @Override
    public EditorPanel getToolPanel() {
        return bottomPanel;
    }

    @Override
    public int getMenu() {
        return function;
    }

    @Override
    public EditorDataProvider getOverlayPanel() {
        return null;
    }

    @Override
    public EditConfig getConfig() {
        return editConfig;
    }

    @Override
    public AlbumFragment getAlbumFragment() {
        return null;
    }

    // The picture-layer menu's tools open their panels on the picture.
    @Override
    public void onBack2Main() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onAddLayer() {
        openPanel(PANEL_LAYER);
    }

    @Override
    public void onPip() {
        openPanel(PANEL_LAYER);
    }

    @Override
    public void onFilter() {
        openPanel(ImageEditFunctionResultContract.FUN_FILTER);
    }

    @Override
    public void onAdjust() {
        openPanel(ImageEditFunctionResultContract.FUN_ADJUST);
    }

    @Override
    public void onBlur() {
        openPanel(ImageEditFunctionResultContract.FUN_BLUR);
    }

    @Override
    public void onBeauty() {
        openPanel(ImageEditFunctionResultContract.FUN_BEAUTY);
    }

    @Override
    public void onKoutu() {
        openPanel(ImageEditFunctionResultContract.FUN_KOUTU);
    }

    @Override
    public void onMask() {
        openPanel(ImageEditFunctionResultContract.FUN_MASK);
    }

    @Override
    public void onCanvas() {
        openPanel(ImageEditFunctionResultContract.FUN_CANVAS);
    }

    @Override
    public void onSky() {
        openPanel(ImageEditFunctionResultContract.FUN_SKY);
    }

    @Override
    public void onMosaic() {
        openPanel(PANEL_MOSAIC_BRUSH);
    }

    @Override
    public void onFog() {
        openPanel(PANEL_FOG);
    }

    // The layer menu's tool screens work on the picture (the first layer).
    @Override
    public void onReplace() {
        launcher.pickAlternateImage();
    }

    @Override
    public void onBGBlur() {
        launcher.openBlur(this, imageInfo.getCollageInfos().get(0).getImageObject(), false);
    }

    @Override
    public void onCrop() {
        PEImageObject picture = imageInfo.getCollageInfos().get(0).getImageObject();
        launcher.openCrop(this, picture, picture.getAngle());
    }

    @Override
    public void onErase() {
        launcher.openErase(this, imageInfo.getCollageInfos().get(0).getImageObject());
    }

    @Override
    public void onEraseNew() {
        onErase();
    }

    @Override
    public void onHDR() {
        openPanel(PANEL_HDR);
    }

    @Override
    public void onMagnifier() {
        openPanel(PANEL_MAGNIFIER);
    }

    @Override
    public void onAlpha() {
        openPanel(PANEL_ALPHA);
    }

    /** The position panel on the text or sticker menu's caption or sticker, else on the current layer. */
    @Override
    public void onRectAdjust() {
        RectAdjustFragment rect = RectAdjustFragment.newInstance();
        rect.setController(editsElement() ? dragHandler : pipLayerHandler);
        keepBase();
        dragHandler.keep();
        showPanel(rect);
    }

    @Override
    public void onBgHorizontal() {
        pipLayerHandler.mirror(true);
    }

    @Override
    public void onBgVertical() {
        pipLayerHandler.mirror(false);
    }

    /** The sticker page: a new sticker (info null), or another look for the one being edited. */
    @Override
    public void onSticker(StickerInfo info) {
        StickerFragment sticker = StickerFragment.newInstance();
        sticker.setEditInfo(info);
        showPanel(sticker);
    }

    /** The text panel on a caption (null: a new one) at the page of type. */
    @Override
    public void onText(WordInfoExt info, Type type) {
        SubtitleFragment text = SubtitleFragment.newInstance();
        text.setEditInfo(info);
        text.setMenuIndex(type);
        showPanel(text);
    }
}
