/*
 * Fills in a template. It takes the current TemplateSession, merges in the media passed by the
 * launching intent, and builds the image info on a background thread. It then lists replaceable
 * media or text in one adapter, switched by two tabs, and renders a preview into a
 * VirtualImageView. Picking, cropping and using the template all go through ImageResultLauncher,
 * whose callbacks write the new file or rectangles into templateInfo and rebuild the preview.
 * After the first build, the view's onPrepared starts a delayed pass that either lays text and
 * stickers over the preview or records the preview size. Saving exports templateInfo through the
 * base export flow.
 */
package com.lannovo.uisdk.ui.template;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.dialog.LoadingDialog;
import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.res.ResourceIdsPair;
import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.base.BaseExportActivity;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.template.EditWordHandler;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.core.TintPathPicker;
import com.lannovo.uisdk.core.VirtualImageSetup;
import com.lannovo.uisdk.manager.PlayerManager;
import com.lannovo.uisdk.manager.SegmentManager;
import com.lannovo.uisdk.ui.template.adapter.ReplaceMediaAdapter;
import com.lannovo.uisdk.ui.template.collage.CollageSegmentChecker;
import com.lannovo.uisdk.ui.template.collage.ImageResultLauncher;
import com.lannovo.uisdk.ui.template.collage.MenuPopupManager;
import com.lannovo.uisdk.ui.template.replace.CurrentTemplate;
import com.lannovo.uisdk.ui.template.replace.TemplateImageBuilder;
import com.lannovo.uisdk.ui.template.replace.TemplateSession;
import com.lannovo.uisdk.util.helper.AutoSegmenter;
import com.lannovo.uisdk.util.helper.StyleInfoWriter;
import com.lannovo.uisdk.util.helper.TemplateRebuilder;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaType;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

/**
 * 使用模板，可以替换文字，媒体资源
 */
public class TemplateUseActivity extends BaseExportActivity {
    private TextView secondTab;
    private TextView firstTab;
    private VirtualIImageInfo templateInfo;
    /**
     * Media list read from the session in init. It is used to find the original object for a crop,
     * and when it is empty the media tab is hidden.
     */
    private ArrayList<ReplaceMedia> replaceMediaList;
    private PreviewFrameLayout previewLayout;
    private FrameLayout previewContainer;
    /**
     * Raised when the background build ends. The next onPrepared clears it and runs
     * previewOrRebuild once.
     */
    private boolean previewPending = false;
    /**
     * Set by applyTemplateEdits. The next onPrepared clears it, removes any queued 10001 message
     * and posts a fresh one after 200 ms, so only one is ever pending.
     */
    private boolean waitingForRender = false;
    /**
     * Width-to-height ratio from templateLoader. It stays 0 until the background build ends and is
     * then passed to the preview frame, the editor and the crop launcher.
     */
    private float aspectRatio = 0F;
    protected VirtualImage virtualImage;
    private ReplaceMediaAdapter replaceMediaAdapter;
    /**
     * Session from CurrentTemplate. When it is null, onCreate finishes before binding any view.
     */
    private TemplateSession templateManager;
    private TemplateImageBuilder templateLoader;
    private ImageResultLauncher imageEditor;
    private EditWordHandler wordHandler;
    protected VirtualImageView editor;

    /**
     * The listener reads previewContainer and editor at call time rather than capturing them, and
     * reports position 0 for every request.
     */
    private void initWordHandler() {
        wordHandler = new EditWordHandler(this, findView(IdRes.wordEditContainer),
                new EditWordHandler.OnWordListener() {
                    @Override
                    public FrameLayout getContainer() {
                        return previewContainer;
                    }

                    @Override
                    public VirtualImageView getEditor() {
                        return editor;
                    }

                    @Override
                    public int getPosition() {
                        return 0;
                    }

                });
    }

    private void setupMediaList() {
        findView(IdRes.replaceContent).setOnClickListener(this::onAddClick);
        RecyclerView recyclerView = findView(IdRes.replaceRecycler);
        replaceMediaAdapter = new ReplaceMediaAdapter(this, Glide.with(this));
        recyclerView.setAdapter(replaceMediaAdapter);
        replaceMediaAdapter.setOnMediaSelectListener(this::onMediaItemClick);
    }

    /**
     * A tap on the content area first closes an open media menu. Only when no menu was showing
     * does it clear the list selection by setting -1.
     */
    private void onAddClick(View v) {
        boolean consumed = MenuPopupManager.getInstance().dismissIfShowing();
        if (!consumed) {
            replaceMediaAdapter.setSelectedPosition(-1);
        }
    }

    /**
     * Acts only when the clicked item was already the selection, that is, when oldItem equals the
     * adapter's current position. A first tap selects and a second tap acts, and locked items
     * never act. A word item opens the word editor for the word at its position. A media item
     * opens a popup whose crop entry calls replaceSelectedMedia and whose replace entry calls
     * clearSelectedMedia.
     */
    private void onMediaItemClick(View clickView, int oldItem, ReplaceMedia clickedItem) {
        ReplaceType type = clickedItem.getMediaType();
        int position = clickedItem.getPosition();
        if (type == ReplaceType.TypeWord) {
            if (oldItem == replaceMediaAdapter.getSelectedPosition()) {
                if (clickedItem.isLocking()) return;
                if (clickedItem.isWordExt()) {
                    wordHandler.editWordExt(templateInfo.getWordInfoList().get(position));
                } else if (clickedItem.isWordTemplate()) {
                }
            }
        } else {
            if (oldItem == replaceMediaAdapter.getSelectedPosition()) {
                if (clickedItem.isLocking()) return;
                // The popup is told whether the selected media object is a video.
                boolean isVideo = clickedItem.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
                MenuPopupManager.getInstance().showMenu(this, clickView, isVideo, new MenuPopupManager.MenuActionListener() {
                    @Override
                    public void onDefault() {
                        doNothing();
                    }

                    @Override
                    public void onCrop() {
                        replaceSelectedMedia();
                    }

                    @Override
                    public void onReplace() {
                        clearSelectedMedia();
                    }
                });
            } else {
                if (type == ReplaceType.TypeBG) {

                } else if (type == ReplaceType.TypePip) {

                } else if (type == ReplaceType.TypeWater) {

                }
            }
        }
    }

    /**
     * 在UI线程里面执行
     */
    private boolean handleMessage(Message msg) {
        // Only logs the message code. Returning false lets the Handler fall through to its own
        // handleMessage.
        Log.e(TAG, ": " + msg.what);
        return false;
    }
    /**
     * Uses the callback-only constructor, so it binds to the looper of the thread that constructs
     * the activity.
     */
    private final Handler messageHandler = new Handler(this::handleMessage);


    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onConfirmClick(View v) {
        startExport();
    }

    private void onFirstTabClick(View v) {
        selectTab(0);
    }

    private void onSecondTabClick(View v) {
        selectTab(1);
    }

    private void onCancelClick(View v) {
        showExitDialog();
    }

    private void onExportResult(String outputPath) {
        onExportSuccess(outputPath);
    }

    /**
     * Confirming does more than close the dialog: it starts the use flow on templateInfo, and the
     * resulting path comes back through onUsed to finishWithResult.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        imageEditor.launchUse(templateInfo);
    }

    private LoadingDialog loadingDialog;

    /**
     * Builds a single non-cancelable loading dialog on first use and reuses it afterwards. Calling
     * again while it is showing only changes the message, so repeated calls never stack dialogs.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(this);
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            loadingDialog = builder.build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setMessage(msg);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Opens the crop screen for the selected picture-in-picture item. It takes that collage's
     * current image, finds the matching original in replaceMediaList with isSame, and passes both
     * along with the aspect ratio and the preview container's pixel size. Background and watermark
     * selections leave currentImage null and end in the replace-failed toast, and so does a
     * missing original.
     */
    private void replaceSelectedMedia() {

        ReplaceMedia selectedMedia = replaceMediaAdapter.getSelectedMedia();
        if (selectedMedia == null || selectedMedia.isLocking()) return;
        ReplaceType type = selectedMedia.getMediaType();
        int position = selectedMedia.getPosition();
        PEImageObject currentImage = null;
        if (type == ReplaceType.TypeBG) {
            // 背景图
        } else if (type == ReplaceType.TypePip) {
            // 画中画
            CollageInfo collageInfo = templateInfo.getCollageInfos().get(position);
            if (collageInfo == null) return;
            currentImage = collageInfo.getImageObject();
        } else if (type == ReplaceType.TypeWater) {
            // 水印
        }
        if (currentImage == null) {
            showToast(getString(StringRes2.replaceFailed));
            return;
        }
        PEImageObject originImage = null;
        for (ReplaceMedia replaceMedia : replaceMediaList) {
            if (selectedMedia.isSame(replaceMedia)) {
                originImage = replaceMedia.getMediaObject().copy();
                break;
            }
        }
        if (originImage == null) {
            showToast(getString(StringRes2.replaceFailed));
            return;
        }
        // The mask is cleared on the object returned by copy() rather than on the collage's own
        // instance before it goes to the crop screen.
        currentImage = currentImage.copy();
        currentImage.setMaskObject(null);
        imageEditor.launchCrop(this, currentImage, originImage,
                aspectRatio, previewContainer.getWidth(), previewContainer.getHeight());
    }

    @Override
    public ExportConfiguration getExportConfiguration() {
        return SdkEntry.getSdkService().getExportConfig();
    }

    /**
     * The finished output path goes to onExportResult and then onExportSuccess, while progress is
     * reported through the base exportListener.
     */
    @Override
    public void exportVideo() {
        TintPathPicker exportModel = new TintPathPicker(this, templateInfo,
                this::onExportResult);
        exportModel.export(null, exportListener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityTemplateUse);
        templateManager = CurrentTemplate.getCurrent();
        if (templateManager == null) {
            finish();
            return;
        }
        // The intent's PEImageObject list is merged into the session before init reads the
        // session's media. This local shadows the replaceMediaList field.
        ArrayList<PEImageObject> replaceMediaList = getIntent().getParcelableArrayListExtra("_param_template_use");

        imageEditor = new ImageResultLauncher(this, new ImageResultLauncher.LauncherCallback() {

            @Override
            public void onPicked(String selectedPath) {
                applyMediaPath(selectedPath);
            }

            @Override
            public void onUsed(String templatePath) {
                finishWithResult(templatePath);
            }

            @Override
            public void onCropped(RectF showRect, RectF clipRect, int angle) {
                applyMediaRect(showRect, clipRect, angle);
            }
        });
        templateLoader = new TemplateImageBuilder(templateManager);
        templateManager.fillReplaceMedia(replaceMediaList);

        // title
        findView(IdRes.btnBack).setOnClickListener(this::onBackClick);
        TextView save = findView(IdRes.btnSave);
        save.setText(StringRes2.save);
        save.setOnClickListener(this::onConfirmClick);
        previewLayout = findView(IdRes.previewFrame);

        previewContainer = findView(IdRes.previewContainer);
        firstTab = findView(IdRes.tabMedia);
        secondTab = findView(IdRes.tabWord);
        firstTab.setOnClickListener(this::onFirstTabClick);
        secondTab.setOnClickListener(this::onSecondTabClick);
        findView(IdRes.btnCancel).setOnClickListener(this::onCancelClick);

        virtualImage = new VirtualImage();
        editor = findViewById(IdRes.virtualImageView);
        editor.setBackgroundColor(ContextCompat.getColor(this, ResourceIdsPair.firstId));
        // onPrepared can fire after every build. Each flag is consumed once, so the follow-up work
        // it guards runs once per arming.
        editor.setOnPlaybackListener(new VirtualImageView.VirtualViewListener() {
            @Override
            public void onPrepared() {
                if (waitingForRender) {
                    waitingForRender = false;
                    messageHandler.removeMessages(10001);
                    messageHandler.sendEmptyMessageDelayed(10001,
                            200);
                }
                if (previewPending) {
                    previewPending = false;
                    previewOrRebuild();
                }
            }
        });

        // init() finishes the screen when the session holds no template, and hides the media tab
        // when there is nothing to replace. onEnd checks that visibility to choose the initial tab.
        init();
        // init may have called finish. Returning here keeps the list and word handler from being
        // set up on a closing screen.
        if (isFinishing()) return;
        setupMediaList();
        initWordHandler();

        // buildImageInfo runs in onBackground. All view work waits for onEnd, after templateInfo
        // has been assigned.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                templateInfo = templateLoader.buildImageInfo(TemplateUseActivity.this);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Raised before startPreview, so the first onPrepared after the build runs
                // previewOrRebuild.
                previewPending = true;
                aspectRatio = templateLoader.getRatio();
                previewLayout.setAspectRatio(aspectRatio);
                // init hides the media tab when there is nothing to replace, and in that case the
                // word tab is selected instead.
                if (findView(IdRes.mediaTabLayout).getVisibility() == View.GONE) {
                    selectTab(1);
                } else {
                    selectTab(0);
                }
                startPreview();
            }
        });
    }

    /**
     * Writes a crop result into the selected background or collage image. clipRect comes in as
     * fractions of the image and is scaled to pixels: a clip of (0.1, 0.2, 0.9, 0.8) on a 1000 x
     * 500 image becomes (100, 100, 900, 400). showRect and angle are stored as given, and a null
     * clipRect clears the clip. A watermark selection changes nothing but still rebuilds; any
     * other type returns without rebuilding.
     */
    private void applyMediaRect(RectF showRect, RectF clipRect, int angle) {
        ReplaceMedia selectedMedia = replaceMediaAdapter.getSelectedMedia();
        if (selectedMedia == null) return;
        int position = selectedMedia.getPosition();
        ReplaceType type = selectedMedia.getMediaType();
        if (type == ReplaceType.TypeBG) {
            PEImageObject imageObject = templateInfo.getExtImageInfo().getBackground();
            if (imageObject == null) return;
            // replce clipRect ,&& showRect
            if (clipRect != null) {
                RectF rectF = new RectF(clipRect.left * imageObject.getWidth(), clipRect.top
                        * imageObject.getHeight(), clipRect.right * imageObject.getWidth(),
                        clipRect.bottom * imageObject.getHeight());
                imageObject.setClipRectF(rectF);
            } else imageObject.setClipRectF(null);
            imageObject.setShowRectF(showRect);
            imageObject.setShowAngle(angle);
        } else if (type == ReplaceType.TypePip) {
            CollageInfo collageInfo = templateInfo.getCollageInfos().get(position);
            if (collageInfo == null) return;
            PEImageObject imageObject = collageInfo.getImageObject();

            if (clipRect != null) {
                RectF rectF = new RectF(clipRect.left * imageObject.getWidth(),
                        clipRect.top * imageObject.getHeight(), clipRect.right * imageObject.getWidth(),
                        clipRect.bottom * imageObject.getHeight());
                imageObject.setClipRectF(rectF);
            } else {
                imageObject.setClipRectF(null);
            }
            imageObject.setShowRectF(showRect);
            imageObject.setShowAngle(angle);
        } else if (type == ReplaceType.TypeWater) {

        } else {
            return;
        }
        rebuildPreview();
    }

    private void applyMediaPath(String selectedPath) {
        PEImageObject newImage = null;
        // If the constructor throws, the exception is printed and newImage stays null for the
        // steps below.
        try {
            newImage = new PEImageObject(selectedPath);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        ReplaceMedia selectedMedia = replaceMediaAdapter.getSelectedMedia();
        if (selectedMedia == null) return;
        int position = selectedMedia.getPosition();
        ReplaceType type = selectedMedia.getMediaType();
        // A background is replaced through applyReplace with the list position, and a collage
        // through applyCollage on the collage at that position. Afterwards the adapter's item and
        // the preview are refreshed.
        if (type == ReplaceType.TypeBG) {
            templateLoader.applyReplace(newImage, position);
        } else if (type == ReplaceType.TypePip) {
            CollageInfo collageInfo = templateInfo.getCollageInfos().get(position);
            if (collageInfo == null) return;
            templateLoader.applyCollage(newImage, collageInfo);
        } else if (type == ReplaceType.TypeWater) {

        } else {
            return;
        }
        replaceMediaAdapter.setSelectedMediaObject(newImage);
        rebuildPreview();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each resource is released and then nulled, and the player and segment singletons are
        // released after the view and the image.
        if (editor != null) {
            editor.cleanUp();
            editor = null;
        }
        if (virtualImage != null) {
            virtualImage.release();
            virtualImage = null;
        }
        PlayerManager.getInstance().release();
        SegmentManager.getInstance().release();
    }

    /**
     * Cancel only dismisses, and so does touching outside. Confirm goes to onExitConfirmed.
     */
    private void showExitDialog() {
        Dialog dialog = SysAlertDialog.createAlertDialog(this,
                getString(StringRes2.promptTitle), getString(StringRes2.useMessage),
                getString(StringRes2.cancel), (dialog1, which) -> {
                    dialog1.dismiss();
                },
                getString(StringRes2.confirm),
                this::onExitConfirmed,
                false, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The tab bar is hidden when the template needs no text and is not a draft. Otherwise the
     * text-need and draft markers each follow their own flag: mTextNeed 2 with mIsDraft false
     * shows the text marker and hides the draft marker. The loading dialog opened here is closed
     * in startPreview.
     */
    private void init() {
        TemplateInfo info = templateManager.getTemplate();
        if (info == null) {
            Log.e(TAG, "init: templateInfo is null");
            finish();
            return;
        }
        replaceMediaList = templateManager.getReplaceMedia();
        showLoading(getString(StringRes2.loading));
        int textNeed;
        if ((textNeed = info.getBase().mTextNeed) > 0 || info.getBase().mIsDraft) {
            findView(IdRes.textNeedView).setVisibility(textNeed > 0 ? View.VISIBLE : View.GONE);
            findView(IdRes.draftView).setVisibility(info.getBase().mIsDraft ? View.VISIBLE : View.GONE);
        } else {
            findView(IdRes.tabBar).setVisibility(View.GONE);
        }

        if (replaceMediaList == null || replaceMediaList.size() <= 0) {
            findView(IdRes.mediaTabLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Both tabs are cleared first so that at most one is marked. Position 0 loads media items and
     * 1 loads word items into the same adapter; any other value only clears both tabs.
     */
    private void selectTab(int position) {
        firstTab.setSelected(false);
        secondTab.setSelected(false);
        if (position == 0) {
            firstTab.setSelected(true);
            replaceMediaAdapter.setMedias(templateLoader.getMediaList());
        } else if (position == 1) {
            secondTab.setSelected(true);
            replaceMediaAdapter.setMedias(templateLoader.getWordMedia());
        }
    }

    /**
     * Closes the build-time loading dialog, then passes saveTemplate to CollageSegmentChecker as
     * the step to run after it checks templateInfo.
     */
    private void startPreview() {
        dismissLoading();
        CollageSegmentChecker imageCheck = new CollageSegmentChecker(this, templateInfo);
        imageCheck.checkAndRun(this::saveTemplate);
    }

    /**
     * Shows a processing dialog, runs AutoSegmenter on templateInfo in the background, and
     * rebuilds the preview in onEnd. The dialog is closed later on the preview path, in
     * previewOrRebuild or onApplyDone.
     */
    private void saveTemplate() {
        showLoading(getString(StringRes2.processing));
        editor.setPreviewAspectRatio(aspectRatio);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                new AutoSegmenter().process(templateInfo);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                rebuildPreview();
            }
        });
    }

    /**
     * Resets virtualImage, refills it from templateInfo and builds it into the editor. An
     * InvalidStateException from the build is printed and not passed on.
     */
    public void rebuildPreview() {
        applyAspectRatio(virtualImage);
        try {
            editor.enableViewBGHolder(true);
            virtualImage.build(editor);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * A result of 0 from VirtualImageSetup means the default mode, where the ratio comes from the
     * template's size: 1080 x 1920 gives 0.5625, and multiplying by 1.0F avoids integer division.
     * A non-zero ratio is also stored on templateInfo as proportion mode 1 and as the original
     * proportion. The final color 0 makes the editor background transparent.
     */
    public void applyAspectRatio(VirtualImage image) {
        image.reset();
        float mTargetProportion = VirtualImageSetup.setup(image, templateInfo);
        if (mTargetProportion == 0) {
            // 默认模式 以模板的分辨率为准设置分辨率和视频比例
            mTargetProportion = templateManager.getTemplate().getWidth() * 1.0F / templateManager.getTemplate().getHeight();
        } else {
            templateInfo.setProportionMode(1, mTargetProportion);
            templateInfo.setOriginalProportion(mTargetProportion);
        }
        editor.setPreviewAspectRatio(mTargetProportion);
        editor.setBackgroundColor(0);
    }

    private void onApplyDone() {
        rebuildPreview();
        dismissLoading();
    }

    /**
     * waitingForRender is set before the rebuild, so the onPrepared that follows queues message
     * 10001. Words, stickers and overlays are laid out against the container's current pixel size,
     * and onApplyDone then rebuilds the preview and closes loading.
     */
    private void applyTemplateEdits() {
        waitingForRender = true;
        new TemplateRebuilder().rebuild(this, virtualImage, editor,
                previewContainer.getWidth(), previewContainer.getHeight(),
                templateInfo.getWordInfoList(), templateInfo.getStickerList(), templateInfo.getOverlayList(),
                this::onApplyDone);
    }

    private void onEditsReady() {
        applyTemplateEdits();
    }

    /**
     * 判断是否放文字和贴纸
     */
    public boolean hasWordsOrStickers(VirtualIImageInfo imageInfo) {
        // && binds tighter than ||, so this is true when either the word list or the sticker list
        // is non-null and non-empty. Overlays are not counted.
        return imageInfo.getWordInfoList() != null && imageInfo.getWordInfoList().size() > 0
                || imageInfo.getStickerList() != null && imageInfo.getStickerList().size() > 0;
    }

    /**
     * Both branches wait 500 ms on the container's queue before reading its size. Only the
     * no-words branch closes the loading dialog here; the other path closes it in onApplyDone.
     */
    private void previewOrRebuild() {
        // 判断是否放文字和贴纸
        if (hasWordsOrStickers(templateInfo)) {
            previewContainer.postDelayed(this::onEditsReady, 500L);
        } else {
            dismissLoading();
            previewContainer.postDelayed(this::refreshPreviewSize, 500L);
        }
    }

    /**
     * Opens the media picker for the selected, unlocked item, and the picked path returns through
     * onPicked to applyMediaPath.
     */
    private void clearSelectedMedia() {
        ReplaceMedia replaceMedia = replaceMediaAdapter.getSelectedMedia();
        if (replaceMedia == null||replaceMedia.isLocking()) return;
        imageEditor.launchPick();
    }

    private void doNothing() {
    }

    /**
     * An empty path finishes without setting a result, so the caller receives the default canceled
     * result.
     */
    private void finishWithResult(String path) {
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent();
            intent.putExtra("edit_result", path);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Hands the container's current pixel size to StyleInfoWriter. This runs only on the preview
     * path with no words or stickers.
     */
    private void refreshPreviewSize() {
        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        StyleInfoWriter.setSize(width, height);
    }
}
