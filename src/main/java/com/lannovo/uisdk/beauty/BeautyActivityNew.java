/*
 * Hosts the beauty, face-shape and hair editing screen for one image passed in by intent,
 * rendering it through a VirtualImage scene inside a VirtualImageView. onCreate strips the image's
 * placement (keeping a copy) and seeds BeautyVM and BeautyViewModel from its stored filter and
 * per-face values, then init fits the image into the preview and builds the scene. Two face paths
 * run side by side: the analyzer listener fills per-face BeautyValue entries and face rects for
 * FaceView, while BeautyActivityVM.processFace fills mFaceList of BeautyFaceInfo for face and hair
 * selection. Leaving the hair tab records a destination in nDstMenuId before checkSaveHair;
 * onMergeResult swaps in the merged media and then opens that tab or saves.
 */
package com.lannovo.uisdk.beauty;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.analyzer.AnalyzerManager;
import com.lannovo.uisdk.analyzer.ExtraPreviewFrameListener;
import com.lannovo.uisdk.base.BaseActivity;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.beauty.analyzer.MNNKitFaceManager;
import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;
import com.lannovo.uisdk.beauty.bean.BeautyInfo;
import com.lannovo.uisdk.beauty.bean.FaceHairInfo;
import com.lannovo.uisdk.beauty.fragment.AdjustFragmentNew;
import com.lannovo.uisdk.beauty.fragment.HairFragment;
import com.lannovo.uisdk.beauty.listener.BeautyResultListener;
import com.lannovo.uisdk.beauty.listener.FaceResultListener;
import com.lannovo.uisdk.beauty.listener.OnBeautyListener;
import com.lannovo.uisdk.beauty.widget.DragMediaView;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.fragment.callback.IFragmentMenuCallBack;
import com.lannovo.uisdk.util.BeautyViewModel;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.widget.ExtProgressDialog;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.lannovo.uisdk.widget.edit.EditDragView;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.StatusBarUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.FlipType;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

public class BeautyActivityNew extends BaseActivity implements OnBeautyListener, IFragmentMenuCallBack {
    private static final String TAG = "BeautyActivity";
    /**
     * The image being edited; it is replaced by a new PEImageObject after a hair merge or hair
     * restore, so callbacks read this field each time instead of caching it.
     */
    private PEImageObject mImageObject;
    private RadioGroup mRG;
    private RelativeLayout mRlVideo;
    private VirtualImageView mVirtualImageView;
    private VirtualImage mVirtualImage;
    private DragMediaView mDragMediaView;
    private FaceView mFaceView;
    private EditDragView mHairDragView;
    private AdjustFragmentNew mAdjustFragment;
    private HairFragment mHairFragment;
    /**
     * Index of the face last picked in FaceView, pushed to BeautyViewModel.getIndex() so the
     * adjust fragment knows which face to change.
     */
    private int mAdjustFaceIndex = 0;
    private RadioButton rbBeauty;
    /**
     * Normalized (0 to 1) rectangle where the image sits in mRlVideo, computed once in init and
     * reused by resetShow to undo drags.
     */
    private final RectF mMediaShow = new RectF();
    private BeautyViewModel mViewModel;
    /**
     * True while per-face mode shows FaceView instead of DragMediaView; toggled by ivSwitchFace
     * and by the isBeauty LiveData.
     */
    private boolean isSwitch = false;
    /**
     * Set by facePrepared; when true resetFace clears the chosen face so the user must pick again.
     */
    private boolean hasMoreFace = false;
    private List<BeautyFaceInfo> mFaceList;
    private BeautyActivityVM mBeautyActivityVM;
    private BeautyVM mBeautyVM;
    /**
     * True when the image had no beauty filter on entry; returned in the result so the caller
     * knows whether to add or update.
     */
    private boolean isAddBeauty;
    /**
     * Media path before any hair was baked in; face detection and hair restore work from it, not
     * from the current mImageObject.
     */
    private String baseMediaPath;
    private boolean isLayer;
    /**
     * Copy taken before onCreate resets placement; save puts its show rect back when the image is
     * a layer.
     */
    private PEImageObject placementCopy;
    /**
     * Tab that facePrepared opens once a single face is known; onHairMenu sets it to the hair tab.
     */
    private int mBeautyId;

    /**
     * The two extra keys must match those read back in onCreate.
     */
    public static Intent createIntent(Context context, PEImageObject imageObject, boolean layer) {
        Intent intent = new Intent(context, BeautyActivityNew.class);
        intent.putExtra("_edit__edit_image", imageObject);
        intent.putExtra("_edit__image_is_layer", layer);
        return intent;
    }

    /**
     * Runs whenever BeautyVM's live data emits and reapplies its filter list to the current image;
     * a rejected list is only logged.
     */
    private void onModify(String path) {
        try {
            mImageObject.changeFilterList(mBeautyVM.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_activity_beauty);
        StatusBarUtil.setImmersiveStatusBar(this, false);
        mViewModel = new ViewModelProvider(this).get(BeautyViewModel.class);
        // Keeps isSwitch, the face overlay and the toggle's selected state in step with the view
        // model; the toggle itself is only visible while the value is true.
        mViewModel.getIsBeauty().observe(this, aBoolean -> {
            if (isSwitch != aBoolean) {
                isSwitch = aBoolean;
                setFaceIndex(isSwitch);
                mFaceView.setDrawFace(isSwitch);
                ivSwitchFace.setSelected(isSwitch);
            }

            ivSwitchFace.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
        });
        mImageObject = getIntent().getParcelableExtra("_edit__edit_image");
        if (mImageObject == null) {
            finish();
            return;
        }
        // Effect infos are cleared on the working image before editing.
        mImageObject.setEffectInfos(null);
        // Previously saved per-face values are loaded into the view model so earlier settings
        // appear again.
        if (mImageObject.getInternal().getBeautyValueList().size() > 0) {
            mViewModel.getListMutableLiveData().addAll(mImageObject.getInternal().getBeautyValueList());
        }
        $(R.id.ivMutilpeClose).setOnClickListener(v -> onBackPressed());
        mBeautyActivityVM = new ViewModelProvider(this).get(BeautyActivityVM.class);
        mBeautyActivityVM.getMergeHairMedia().observe(this, this::onMergeResult);
        mBeautyVM = new ViewModelProvider(this).get(BeautyVM.class);
        mBeautyVM.getLiveData().observe(this, this::onModify);
        isLayer = getIntent().getBooleanExtra("_edit__image_is_layer", false);
        // The copy is taken before the resets below so the caller's placement survives for save.
        placementCopy = mImageObject.copy();
        // Placement is cleared so the preview shows the whole image unrotated and unclipped; init
        // then sets a fitted show rect.
        mImageObject.setShowRectF(null);
        mImageObject.setShowAngle(0);
        mImageObject.setClipRectF(null);
        mImageObject.setFlipType(FlipType.FLIP_TYPE_NONE);
        ImageOb imageOb = ImageObHelper.getImageOb(mImageObject);
        mBeautyVM.setFilter(imageOb.getFilter(), imageOb.getAdjust());
        BeautyInfo beautyInfo;
        FilterInfo beautyFilterInfo = imageOb.getBeauty();
        // With an existing beauty filter the stored face list is reused, which lets checkFace and
        // detectFace skip detection.
        if (beautyFilterInfo != null) {
            isAddBeauty = false;
            beautyInfo = beautyFilterInfo.getBeauty();
            beautyInfo.fixHairParam();
            mFaceList = beautyInfo.getFaceList();

        } else {
            isAddBeauty = true;
            beautyInfo = new BeautyInfo();
        }
        MNNKitFaceManager.getInstance().createFaceAnalyzer(this);
        // On a first edit the base media path falls back to the image's own path.
        if (TextUtils.isEmpty(beautyInfo.getBaseMediaPath())) {
            beautyInfo.setBaseMediaPath(mImageObject.getMediaPath());
        }
        baseMediaPath = beautyInfo.getBaseMediaPath();
        mBeautyVM.setBeautyInfo(beautyInfo);

        initView();
        init();
        ivSwitchFace = $(R.id.ivSwitchFace);
        // Same three steps as the LiveData observer, driven by the user instead of the view model.
        ivSwitchFace.setOnClickListener(v -> {
            if (isSwitch) {
                isSwitch = false;
            } else {
                isSwitch = true;
            }
            setFaceIndex(isSwitch);
            mFaceView.setDrawFace(isSwitch);
            ivSwitchFace.setSelected(isSwitch);
        });
    }

    private ExtProgressDialog showLoading(int resId) {
        return SysAlertDialog.showLoadingDialog(this, resId);
    }

    private void hideLoading() {
        SysAlertDialog.cancelLoadingDialog();
    }

    /**
     * Only clears the selection with several faces; a single face stays selected, and prepareFace
     * would pick it again anyway.
     */
    private void resetFace() {
        if (hasMoreFace) {
            mBeautyVM.setFaceInfo(null);
        }
    }

    /**
     * Acts only in face-picking mode. With exactly one face it selects it and routes by mBeautyId;
     * with zero or several it shows multipleAlert (plus a toast for zero) and waits for
     * DragMediaView.onFace to report the user's pick.
     */
    private void facePrepared() {
        Log.e(TAG, "facePrepared: " + mDragMediaView.isDrawFace() + "  >" + this + " " + mBeautyId + " " + mFaceList);
        if (!mDragMediaView.isDrawFace()) {
            return;
        }
        hasMoreFace = mFaceList.size() > 1;
        if (mFaceList.size() == 1) {
            mBeautyVM.setFaceInfo(mFaceList.get(0));
            if (mBeautyId == R.id.rbFace) {
                onClickAdjust(false);
            } else if (mBeautyId == R.id.rbHair) {
                onClickHair();
            } else {
                onClickFace();
            }
        } else {
            $(R.id.multipleAlert).setVisibility(View.VISIBLE);
            if (mFaceList.size() <= 0) {
                onToast(R.string.lannovo_face_recognition_failed);
            }
            mDragMediaView.invalidate();
        }
    }

    private boolean faceParamIsAvailable() {
        return mFaceList != null && mFaceList.size() > 0;
    }

    private void init() {
        // Posted so mRlVideo has been measured; the fit uses its width and height.
        mRlVideo.post(() -> {
            //视频
            float aspectRatio = mRlVideo.getWidth() * 1.0f / mRlVideo.getHeight();
            //图片
            float v = mImageObject.getWidth() * 1.0f / mImageObject.getHeight();
            RectF rectF;
            // Container wider than the image: centre it horizontally. For a 1000x500 container
            // (ratio 2) and a square image (ratio 1), left = 0.5/2 = 0.25 and right = 3/2/2 =
            // 0.75, so the rect is (0.25, 0, 0.75, 1).
            if (aspectRatio > v) {//裁剪
                float realLeft = (aspectRatio - v) / 2;
                rectF = new RectF(realLeft / aspectRatio, 0, (v + aspectRatio) / 2 / aspectRatio, 1);
            } else {//压缩
                // Container taller than the image: centre it vertically. For a 500x1000 container
                // (ratio 0.5) and a square image, top = (2-1)/2*0.5 = 0.25 and bottom =
                // (2+1)/2*0.5 = 0.75.
                float i = (1 / aspectRatio - 1 / v) / 2 * aspectRatio;
                rectF = new RectF(0, i, 1, (1 / aspectRatio + 1 / v) / 2 * aspectRatio);
            }
            // The image takes the normalized rect, while both overlay views take it scaled to
            // mRlVideo pixels.
            mImageObject.setShowRectF(rectF);
            mDragMediaView.setData(new RectF(rectF.left * mRlVideo.getWidth(), rectF.top * mRlVideo.getHeight(), rectF.right * mRlVideo.getWidth(), rectF.bottom * mRlVideo.getHeight()));
            mFaceView.setData(new RectF(rectF.left * mRlVideo.getWidth(), rectF.top * mRlVideo.getHeight(), rectF.right * mRlVideo.getWidth(), rectF.bottom * mRlVideo.getHeight()));
            mMediaShow.set(rectF);
            mVirtualImage = new VirtualImage();

            mVirtualImageView.setPreviewAspectRatio(aspectRatio);
            // The first build has no hair overlays; the beauty adjust tab opens afterwards.
            rebuild(false);
            onClickAdjust(true);
        });
    }

    /**
     * Taken from the image internals after each build; getBeautyList reads face rects from its AI
     * effect.
     */
    ExtraPreviewFrameListener mExtraPreviewFrameListener;

    /**
     * Rebuilds the whole preview from the current mImageObject and registers the face analyzer
     * again with resultListener. With isSaveHair the hairs of other faces and the current
     * mHairObject are added as separate caption overlays, for use while the image is the base
     * media without baked hair.
     */
    private void rebuild(boolean isSaveHair) {
        mVirtualImage.reset();
        mVirtualImageView.enableViewBGHolder(true);
        AnalyzerManager.getInstance().release();
        try {
            PEScene pg = new PEScene(mImageObject);
            AnalyzerManager.getInstance().extraMedia(this, mImageObject, false, resultListener);

            pg.setBackground(ContextCompat.getColor(this, R.color.lannovo_main_bg));
            mVirtualImage.setPEScene(pg);
            if (isSaveHair) {
                if (mFaceList != null && mFaceList.size() > 0) {
                    //把自身之外的其他人脸头发恢复
                    for (BeautyFaceInfo info : mFaceList) {
                        BeautyFaceInfo beautyFace = mBeautyVM.getFaceInfo();
                        if (info == null || beautyFace == null || info.getFaceId() == beautyFace.getFaceId()) {
                            continue;
                        }
                        FaceHairInfo hairInfo = info.getHairInfo();
                        CaptionLiteObject hair = hairInfo.getHair();
                        if (hair != null) {
                            CaptionLiteObject captionLiteObject = mBeautyActivityVM.restoreHairInVirtual(hair, mImageObject);
                            mVirtualImage.addCaptionLiteObject(captionLiteObject);
                        }
                    }
                }

                if (mHairObject != null) {
                    mVirtualImage.addCaptionLiteObject(mHairObject);
                }
            }
            // Beauty values are refreshed before build so the first rendered frame already carries
            // them.
            modifyBeauty();
            mVirtualImage.build(mVirtualImageView);
            mExtraPreviewFrameListener = (ExtraPreviewFrameListener) mImageObject.getInternal().getExtraDrawFrameListener();
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves placement, clip, beauty value, per-face list and tag onto a replacement image; without
     * this the swapped-in media would lose its fit and beauty settings.
     */
    private void copyParam(PEImageObject source, PEImageObject tar) {
        tar.setShowRectF(source.getShowRectF());
        tar.setClipRectF(source.getClipRectF());
        tar.getInternal().setBeautyValue(source.getInternal().getBeautyValue());
        tar.getInternal().setBeautyValueList(mViewModel.getListMutableLiveData());
        tar.setTag(source.getTag());
    }

    private FaceHairInfo mHairInfo;
    private PEImageObject mbkHairBefore = null;
    private BeautyFaceInfo mbkParamHairBefore = null;
    private CaptionLiteObject mHairObject = null;

    /**
     * An empty path keeps the current image. Otherwise the merged media replaces it and
     * mHairObject is dropped because that hair is now part of the pixels. nDstMenuId is reset to 0
     * before acting so a later merge does not route again; -1, set while the hair tab is open,
     * matches no branch.
     */
    private void onMergeResult(String videoPath) {
        LogUtil.i(TAG, "onMergeResult: " + videoPath + " " + nDstMenuId);
        if (!TextUtils.isEmpty(videoPath)) {
            try {
                PEImageObject obj = new PEImageObject(videoPath);
                copyParam(mImageObject, obj);
                mImageObject = obj;
                mHairObject = null;
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            rebuild(false);
        }
        if (nDstMenuId == R.id.rbBeauty) {
            nDstMenuId = 0;
            onClickAdjust(true);
        } else if (nDstMenuId == R.id.rbFace) {
            nDstMenuId = 0;
            onClickAdjust(false);
        } else if (nDstMenuId == R.id.btnRight) {
            nDstMenuId = 0;
            save(mImageObject.getMediaPath());
        }
    }

    public List<BeautyFaceInfo> getBeautyFaceList() {
        return mFaceList;
    }

    /**
     * Destination after a pending hair merge: a tab id, the save button id, -1 while in the hair
     * tab, or 0 for none.
     */
    private int nDstMenuId;

    /**
     * In the hair tab, saving waits for the hair to be merged first; onMergeResult then calls
     * save.
     */
    private void onBtnRightClick() {
        if (mCurrentFragment == mHairFragment) {
            nDstMenuId = R.id.btnRight;
            checkSaveHair();
        } else {
            save(mImageObject.getMediaPath());
        }
    }

    private ImageView ivSwitchFace;
    /**
     * Records whether the face toggle was visible when the hair tab opened, so leaving that tab
     * can show it again.
     */
    private boolean isSwitchV = false;
    /**
     * When built in getBeautyList it holds one entry with mIndext -1 followed by one per face, so
     * a size above 2 means at least two faces.
     */
    private ArrayList<BeautyValue> beautyValueList = new ArrayList<>();

    private void initListener() {
        mRG = $(R.id.rgGroup);
        // Restores the face toggle hidden by the hair tab when there are several faces; from the
        // hair tab, switching waits for the hair merge.
        rbBeauty.setOnClickListener(v -> {
            if (beautyValueList.size() > 2 && isSwitchV) {
                isSwitch = false;
                ivSwitchFace.setSelected(false);
                ivSwitchFace.setVisibility(View.VISIBLE);
            }
            if (mCurrentFragment == mHairFragment) {
                nDstMenuId = R.id.rbBeauty;
                checkSaveHair();
            } else {
                onClickAdjust(true);
            }
        });
        $(R.id.rbFace).setOnClickListener(v -> {
            if (beautyValueList.size() > 2 && isSwitchV) {
                isSwitch = false;
                ivSwitchFace.setSelected(false);
                ivSwitchFace.setVisibility(View.VISIBLE);
            }
            onRBFaceClick();
        });
        // checkFace may only start detection and return false; its callback then reopens whichever
        // tab is checked by that time.
        $(R.id.rbHair).setOnClickListener(v -> {
            isSwitchV = ivSwitchFace.getVisibility() == View.VISIBLE;
            isSwitch = false;
            ivSwitchFace.setVisibility(View.GONE);
            setFaceIndex(false);
            if (!checkFace()) {
                return;
            }

            onRBHairClick();
        });
    }

    private void onRBFaceClick() {
        if (mCurrentFragment == mHairFragment) {
            nDstMenuId = R.id.rbFace;
            checkSaveHair();
        } else {
            onClickAdjust(false);
        }
    }

    private void onRBHairClick() {
        nDstMenuId = -1;
        onHairMenu();
    }

    /**
     * The check is posted so it runs after the current click handling, moving the radio group back
     * to the beauty tab.
     */
    private void onNoneFace() {
        mRG.post(() -> {
            mRG.check(rbBeauty.getId());
        });
        SysAlertDialog.showAlertDialog(this, getString(R.string.lannovo_face_recognition_failed) + "," + getString(R.string.lannovo_replace_person_image),
                getString(R.string.lannovo_sure), (dialog, which) -> {
                }, null, null);
    }

    /**
     * Returns true only when faces are already known. If detection already ran and found none it
     * alerts; otherwise detection starts and false is returned at once.
     */
    private boolean checkFace() {
        if (mFaceList != null && mFaceList.size() > 0) {
            return true;
        }
        if (mBeautyActivityVM.isProcessFaced()) {
            // 1、算过，没有人脸
            onNoneFace();
            return false;
        } else {
            // 2、没算过
            mBeautyActivityVM.processFace(baseMediaPath, faceList -> {
                if (faceList == null || faceList.size() == 0) {
                    onNoneFace();
                } else {
                    mFaceList = faceList;
                    mBeautyVM.getBeautyInfo().setFaceList(faceList);
                    if (mRG.getCheckedRadioButtonId() == R.id.rbFace) {
                        onRBFaceClick();
                    } else if (mRG.getCheckedRadioButtonId() == R.id.rbHair) {
                        onRBHairClick();
                    }
                }
            });

        }
        return false;
    }

    /**
     * Entering face mode first restores the fitted show rect so face rects line up with the image.
     */
    private void setFaceIndex(boolean isFace) {
        if (isFace) {
            resetShow();
            mFaceView.setVisibility(View.VISIBLE);
            mDragMediaView.setVisibility(View.GONE);
        } else {
            mFaceView.setVisibility(View.GONE);
            mDragMediaView.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        $(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        $(R.id.btnRight).setOnClickListener(v -> onBtnRightClick());
        rbBeauty = $(R.id.rbBeauty);
        initListener();
        mRlVideo = $(R.id.rl_video);

        mVirtualImageView = $(R.id.beauty_video);
        mVirtualImageView.setOnPlaybackListener(new VirtualImageView.VirtualViewListener() {
            @Override
            public void onPrepared() {
                findViewById(R.id.tmpView).setVisibility(View.GONE);
                hideLoading();
            }
        });
        mDragMediaView = $(R.id.drag_media);
        mFaceView = $(R.id.drag_face);
        // Drag rects arrive in pixels and become fractions of mRlVideo: 250 to 750 px in a 1000 px
        // wide container gives 0.25 to 0.75.
        mDragMediaView.setListener(new DragMediaView.OnDragListener() {
            RectF showRectF = new RectF();

            @Override
            public List<BeautyFaceInfo> getFaceList() {
                return getBeautyFaceList();
            }

            @Override
            public boolean onRectChange(RectF rectF) {
                updateRectF(rectF);
                mImageObject.refresh();
                return true;
            }

            private void updateRectF(RectF rectF) {
                int left = mRlVideo.getWidth();
                int top = mRlVideo.getHeight();
                showRectF.set(rectF.left / left, rectF.top / top, rectF.right / left, rectF.bottom / top);
                mImageObject.setShowRectF(showRectF);
            }

            @Override
            public void onFace(BeautyFaceInfo rect, RectF rc) {
                Log.e(TAG, "onFace: " + rect);
                $(R.id.multipleAlert).setVisibility(View.GONE);
                mBeautyVM.setFaceInfo(rect);
                updateRectF(rc);
                onClickHair();
            }

            @Override
            public void onMove() {

            }
        });
        // FaceView draws the rects that getBeautyList gathered from the analyzer rather than
        // mFaceList.
        mFaceView.setListener(new FaceView.OnDragListener() {
            RectF showRectF = new RectF();

            @Override
            public List<RectF> getFaceList() {
                return mFaceRectList;
            }

            @Override
            public boolean onRectChange(RectF rectF) {
                updateRectF(rectF);
                mImageObject.refresh();
                return true;
            }

            private void updateRectF(RectF rectF) {
                if (rectF != null) {
                    int left = mRlVideo.getWidth();
                    int top = mRlVideo.getHeight();
                    showRectF.set(rectF.left / left, rectF.top / top, rectF.right / left, rectF.bottom / top);
                    mImageObject.setShowRectF(showRectF);
                }
            }

            @Override
            public void onFace(RectF rect, int index) {
                mAdjustFaceIndex = index;
                mViewModel.getIndex().setValue(mAdjustFaceIndex);
                updateRectF(rect);
                mImageObject.refresh();
            }

            @Override
            public void onRefresh() {
                resetShow();
            }

            @Override
            public void onMove() {

            }
        });
        initHairView();
    }


    /**
     * Leaves face-drawing mode and clears a multi-face selection, so onClickHair falls through to
     * detectFace and the face picker when needed.
     */
    private void onHairMenu() {
        nDstMenuId = -1;
        mBeautyId = R.id.rbHair;
        mDragMediaView.setDrawFace(false);
        resetFace();
        onClickHair();
    }

    private void initHairView() {
        mHairDragView = $(R.id.dragHair);
        mHairDragView.setListener(new EditDragView.OnDragListener() {
            @Override
            public boolean onRectChange(RectF rectF, float angle) {
                // Pixels become fractions of mRlVideo and the angle is negated; initHairControl
                // applies the opposite conversion. The drag view is only shown by initHairControl,
                // and both callers store its caption in mHairObject first.
                RectF rc = new RectF(rectF.left / getWidth(), rectF.top / getHeight(), rectF.right / getWidth(), rectF.bottom / getHeight());
                mHairObject.setShowRectF(rc);
                mHairObject.setAngle((int) -angle);
                mVirtualImage.fastCaptionLiteRect(mHairObject);
                mVirtualImageView.refresh();
                return true;
            }

            @Override
            public float getWidth() {
                return mRlVideo.getWidth();
            }

            @Override
            public float getHeight() {
                return mRlVideo.getHeight();
            }

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onTouchUp() {

            }

            @Override
            public void onDoubleClick() {

            }

            @Override
            public void onEdit() {

            }

            @Override
            public void onDelete() {

            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onCheck(float x, float y) {

            }
        });
    }

    /**
     * One AdjustFragmentNew is reused, but it is given the current image each time because
     * mImageObject can be replaced after a merge.
     */
    private void onClickAdjust(boolean isBeauty) {
        if (mAdjustFragment == null) {
            mAdjustFragment = AdjustFragmentNew.newInstance();
        }
        mAdjustFragment.setMediaObject(mImageObject);
        mAdjustFragment.setIsBeauty(isBeauty);
        changeFragment(mAdjustFragment);
    }

    /**
     * New per-face entries start with these four values at zero.
     */
    private void onInitialValue(BeautyValue beautyValue) {
        if (beautyValue != null) {
            beautyValue.beauty = 0F;
            beautyValue.thin_face = 0F;
            beautyValue.eye_size = 0F;
            beautyValue.nose_width = 0F;
        }

    }

    /**
     * Picks the sole face automatically; with several faces the user has to choose.
     */
    private void prepareFace() {
        if (mBeautyVM.getFaceInfo() == null) {
            if (mFaceList != null && mFaceList != null && mFaceList.size() == 1) {
                mBeautyVM.setFaceInfo(mFaceList.get(0));
            }
        }
    }

    /**
     * Without a selected face it enters face picking; otherwise it fetches the stored record for
     * that face id from BeautyInfo so edits go to that instance.
     */
    private void onClickFace() {
        prepareFace();
        BeautyFaceInfo faceInfo = mBeautyVM.getFaceInfo();
        if (faceInfo == null) {
            mDragMediaView.setDrawFace(true);
            detectFace();
        } else {
            faceInfo = mBeautyVM.getBeautyInfo().getBeautyFace(faceInfo.getFaceId());
            mBeautyVM.setFaceInfo(faceInfo);
            mDragMediaView.setDrawFace(false);
        }
    }

    /**
     * Besides selecting the face, backs up the face info and image for onCancelHair and creates a
     * new HairFragment each time.
     */
    private void onClickHair() {
        prepareFace();
        BeautyFaceInfo faceInfo = mBeautyVM.getFaceInfo();
        if (faceInfo == null) {
            mDragMediaView.setDrawFace(true);
            detectFace();
        } else {
            faceInfo = mBeautyVM.getBeautyInfo().getBeautyFace(faceInfo.getFaceId());
            mBeautyVM.setFaceInfo(faceInfo);
            mHairInfo = mBeautyVM.getFaceInfo().getHairInfo();
            mbkParamHairBefore = mBeautyVM.getFaceInfo().copy();
            mbkHairBefore = mImageObject.copy();
            mDragMediaView.setDrawFace(false);
            mHairFragment = HairFragment.newInstance();
            mHairFragment.setCallback(new HairFragment.Callback() {
                @Override
                public PEImageObject getBase() {
                    return mImageObject;
                }

                @Override
                public float getAsp() {
                    return mVirtualImageView.getPreviewWidth() * 1.0F / mVirtualImageView.getPreviewHeight();
                }

                @Override
                public void updateCaption(CaptionLiteObject captionLiteObject) {
                    if (mHairObject != null) {
                        mVirtualImage.deleteSubtitleObject(mHairObject);
                    }
                    if (captionLiteObject == null) {
                        mVirtualImageView.refresh();
                        mHairObject = null;
                        mHairDragView.setVisibility(View.GONE);
                    } else {
                        mVirtualImage.updateSubtitleObject(captionLiteObject);
                        mHairObject = captionLiteObject;
                        initHairControl(captionLiteObject);
                    }
                }

                @Override
                public CaptionLiteObject getLastHair() {
                    return mHairObject;
                }

                @Override
                public void preMergeHair() {
                    exitHairUI();
                    if (mHairObject == null) {
                        mHairInfo.setHair(null, null);
                        mHairInfo.setHair(null);
                        mBeautyActivityVM.notifyHairMerge();
                    } else {
                        showLoading(R.string.lannovo_process).setCancelable(false);
                        // 把头发烘焙进去
                        CaptionLiteObject captionLiteObject = mBeautyActivityVM.hairInMedia(mImageObject, mHairObject, mVirtualImageView.getPreviewWidth(), mVirtualImageView.getPreviewHeight());
                        mHairInfo.setHair(captionLiteObject);
                        //重置其他被烘焙进去的头发
                        if (captionLiteObject != null) {
                            mBeautyActivityVM.applyHairs(mBeautyVM.getBeautyInfo().getBaseMediaPath(), mFaceList);
                        } else {
                            mBeautyActivityVM.notifyHairMerge();
                        }
                    }
                }

                @Override
                public void hideUI() {
                    mHairDragView.setVisibility(View.GONE);
                }

                @Override
                public BeautyFaceInfo getBeautyFace() {
                    return mBeautyVM.getFaceInfo();
                }

                @Override
                public void onCancelHair() {
                    mImageObject = mbkHairBefore;
                    mHairObject = null;
                    mHairInfo = new FaceHairInfo(mbkParamHairBefore.getHairInfo().getHairSortId(), mbkParamHairBefore.getHairInfo().getHairMaterialId());
                    mHairInfo.setHair(mbkParamHairBefore.getHairInfo().getHair());
                    mBeautyVM.getFaceInfo().setHairInfo(mHairInfo);
                    rebuild(false);
                    exitHairUI();
                }

                private void exitHairUI() {
                    hideUI();
                    onSure();
                }
            });
            mHairFragment.setFaceHairInfo(mHairInfo);
            changeFragment(mHairFragment);

            // Saved hair is already baked into the current media, so editing returns to the base
            // media and re-adds the hair as a movable overlay.
            CaptionLiteObject hair = mHairInfo.getHair();
            if (hair != null) {
                //把水印还原到原始媒体
                try {
                    PEImageObject obj = new PEImageObject(baseMediaPath);
                    copyParam(mImageObject, obj);
                    mImageObject = obj;
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

                mHairObject = mBeautyActivityVM.restoreHairInVirtual(hair, mImageObject);
                initHairControl(mHairObject);
                rebuild(true);
            } else {
                mImageObject.refresh();
            }
        }
    }

    /**
     * Scales the fractional rect to pixels (0.25 of a 1000 px width gives 250) and allows rotation
     * only: no delete, copy, edit or free proportions.
     */
    private void initHairControl(CaptionLiteObject captionLiteObject) {
        int left = mRlVideo.getWidth();
        int top = mRlVideo.getHeight();

        RectF rectF = new RectF(captionLiteObject.getShowRectF());
        rectF.left *= left;
        rectF.right *= left;
        rectF.top *= top;
        rectF.bottom *= top;

        mHairDragView.setData(rectF, -captionLiteObject.getAngle());
        mHairDragView.setCtrRotation(true);
        mHairDragView.setCtrDelete(false);
        mHairDragView.setCtrCopy(false);
        mHairDragView.setCtrEdit(false);
        mHairDragView.setControl(false);
        mHairDragView.setEnabledAngle(true);
        mHairDragView.setEnabledProportion(false);
        mHairDragView.onSticker();
        mHairDragView.setVisibility(View.VISIBLE);
    }

    private AbsBaseFragment mCurrentFragment;

    /**
     * Hides the previous fragment and adds or shows the new one in R.id.fragment; the
     * state-loss-tolerant commit lets this run after state is saved. mCurrentFragment is what the
     * hair-tab checks compare against.
     */
    private void changeFragment(AbsBaseFragment newFragment) {
        if (newFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        if (!newFragment.isAdded()) {
            transaction.remove(newFragment).add(R.id.fragment, newFragment).show(newFragment);
        } else {
            transaction.show(newFragment);
        }
        transaction.commitAllowingStateLoss();
        mCurrentFragment = newFragment;
    }

    /**
     * Undoes any drag by putting back the fitted rect from init on both overlays and the image.
     */
    private void resetShow() {
        if (mImageObject != null) {
            mDragMediaView.setData(new RectF(mMediaShow.left * mRlVideo.getWidth(),
                    mMediaShow.top * mRlVideo.getHeight(),
                    mMediaShow.right * mRlVideo.getWidth(),
                    mMediaShow.bottom * mRlVideo.getHeight()));
            mFaceView.setData(new RectF(mMediaShow.left * mRlVideo.getWidth(),
                    mMediaShow.top * mRlVideo.getHeight(),
                    mMediaShow.right * mRlVideo.getWidth(),
                    mMediaShow.bottom * mRlVideo.getHeight()));
            mImageObject.setShowRectF(mMediaShow);
            mImageObject.refresh();
        }
    }

    /**
     * Uses known faces when there are any; otherwise the detection callback stores the returned
     * list, which may be empty, in both mFaceList and BeautyInfo before facePrepared runs.
     */
    private void detectFace() {
        resetShow();
        if (faceParamIsAvailable()) {
            facePrepared();
        } else {
            //检测人脸
            mBeautyActivityVM.processFace(baseMediaPath, faceList -> {
                Log.e(TAG, "detectFace: " + faceList);
                mFaceList = faceList;
                mBeautyVM.getBeautyInfo().setFaceList(faceList);
                facePrepared();
            });
        }
    }

    private void modifyBeauty() {
        mBeautyVM.refresh();
    }

    /**
     * A layer gets back its original show rect; the result carries the beauty filter, the current
     * media path (which includes any baked hair) and the add flag.
     */
    private void save(String pathname) {
        Intent intent = new Intent();
        if (isLayer) {
            mImageObject.setShowRectF(placementCopy.getShowRectF());
        }
        FilterInfo filterInfo = new FilterInfo(mBeautyVM.getBeautyInfo());
        filterInfo.setBeautyValueList(mViewModel.getListMutableLiveData());
        intent.putExtra("_param_edit_beauty_filter_result", filterInfo);
        intent.putExtra("_param_edit_beauty_filter_hair_media", mImageObject.getMediaPath());
        intent.putExtra("_param_edit_beauty_add", isAddBeauty);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSure() {
        mDragMediaView.setDrawFace(false);
        mHairFragment = null;
    }

    @Override
    public void onCancel() {

    }

    /**
     * Reached only when mCurrentFragment equals mHairFragment, and changeFragment never stores
     * null, so mHairFragment is set here.
     */
    private void checkSaveHair() {
        mHairFragment.onSure();
    }

    @Override
    public void onBackPressed() {
        if (mDragMediaView.isDrawFace()) {
            mDragMediaView.setDrawFace(false);
            rbBeauty.setChecked(true);
            nDstMenuId = R.id.rbBeauty;
            if (beautyValueList.size() > 2 && isSwitchV) {
                isSwitch = false;
                ivSwitchFace.setSelected(false);
                ivSwitchFace.setVisibility(View.VISIBLE);
            }
            $(R.id.multipleAlert).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVirtualImageView != null) {
            mVirtualImageView.cleanUp();
            mVirtualImageView = null;
        }
        if (mVirtualImage != null) {
            mVirtualImage.release();
            mVirtualImage = null;
        }
        MNNKitFaceManager.getInstance().release();
        AnalyzerManager.getInstance().release();
        System.runFinalization();
        System.gc();
    }

    /**
     * Receives the face count after each rebuild. A positive count builds per-face values and
     * selects index -1, the all-faces entry; zero posts message 0, which toasts and goes back.
     * removeMessages keeps only one such message pending.
     */
    private FaceResultListener resultListener = new FaceResultListener() {
        @Override
        public void onResult(int nums) {
            if (nums > 0) {
                getBeautyList(nums);
                mViewModel.getIndex().setValue(-1);
            } else {
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
            }
        }
    };
    private List<RectF> mFaceRectList = new ArrayList<>();

    /**
     * Message 0 reports a failed face search and goes back; message 1 hides the face toggle when
     * only one face is present.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    onToast(R.string.lannovo_face_recognition_failed);
                    onBackPressed();
                    break;
                case 1:
                    ivSwitchFace.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

    /**
     * The list is built only once, while beautyValueList is empty. For two faces with no stored
     * values it creates entries -1, 0 and 1 and appends them to the image's list; stored values
     * are reused as they are. Face rects always come from analyzer indices 0 to nums-1.
     */
    private void getBeautyList(int nums) {
        if (nums == 1) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessage(1);
        }
        if (beautyValueList.size() == 0) {
            mFaceRectList.clear();
            ArrayList<BeautyValue> valueList = mImageObject.getInternal().getBeautyValueList();
            if (valueList.size() == 0) {
                BeautyValue BeautyValue1 = new BeautyValue();
                BeautyValue1.mIndext = -1;
                onInitialValue(BeautyValue1);
                beautyValueList.add(BeautyValue1);
                for (int i = 0; i < nums; i++) {
                    BeautyValue BeautyValue = new BeautyValue();
                    BeautyValue.mIndext = i;
                    onInitialValue(BeautyValue);
                    beautyValueList.add(BeautyValue);
                    mFaceRectList.add(mExtraPreviewFrameListener.getAIEffect().getFaceInferenceResult().getFaceRect(i));
                }
                mImageObject.getInternal().getBeautyValueList().addAll(beautyValueList);
            } else {
                for (int i = 0; i < nums; i++) {
                    mFaceRectList.add(mExtraPreviewFrameListener.getAIEffect().getFaceInferenceResult().getFaceRect(i));
                }
                beautyValueList.addAll(valueList);
            }
        }
        // The view model list is replaced on every call so observers see the same entries as
        // beautyValueList.
        mViewModel.getListMutableLiveData().clear();
        mViewModel.getListMutableLiveData().addAll(beautyValueList);
    }

    /**
     * Renders the beauty values into a temporary PNG through BeautyUtils and passes the output
     * path to save.
     */
    private void saveBeauty() {
        String filename = PathUtils.createTempFilePath("temp_beauty", "png");
        BeautyUtils.applyBeauty(BeautyActivityNew.this, mImageObject.getMediaPath(), filename,
                mViewModel.getListMutableLiveData(), new BeautyResultListener() {
                    @Override
                    public void onResult(String outPath) {
                        save(outPath);
                    }
                });
    }
}
