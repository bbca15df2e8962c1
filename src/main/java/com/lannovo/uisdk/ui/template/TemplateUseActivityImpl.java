/*
 * Runs the template-editing screen: it builds the edit handlers, opens child fragments in a
 * sliding container from the menu callbacks, and keeps the media, text and sticker replace lists
 * in step with what is selected on the preview. initHandler creates every handler field, and the
 * menu and selection callbacks use those fields afterwards. mCurrentChildFragment records whether
 * a child fragment is open, and switchFragment(null) with onMainFragment returns to the main view.
 * Back navigation first cancels the open child fragment, then saves a pending drag edit, then
 * closes the export dialog, and otherwise exits, either saving a draft or discarding the edit.
 */
package com.lannovo.uisdk.ui.template;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.lannovo.template.R;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.IPip;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.template.EditWordHandler;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.data.model.EditModel;
import com.lannovo.uisdk.data.vm.EditVM;
import com.lannovo.uisdk.edit.DraftManager;
import com.lannovo.uisdk.edit.EditDataHandler;
import com.lannovo.uisdk.edit.EditDragHandler;
import com.lannovo.uisdk.edit.OFFHandler;
import com.lannovo.uisdk.fragment.BaseFragment;
import com.lannovo.uisdk.fragment.FilterConfigFragment;
import com.lannovo.uisdk.fragment.OverLayFragment;
import com.lannovo.uisdk.fragment.RectAdjustFragment;
import com.lannovo.uisdk.fragment.SubtitleFragment;
import com.lannovo.uisdk.fragment.filter.FilterFragmentLookup;
import com.lannovo.uisdk.fragment.helper.OverLayHandler;
import com.lannovo.uisdk.fragment.main.EditHandler;
import com.lannovo.uisdk.fragment.main.Type;
import com.lannovo.uisdk.fragment.main.fg.PipLayerHandler;
import com.lannovo.uisdk.listener.IFixPreviewListener;
import com.lannovo.uisdk.util.helper.UIHelper;
import com.lannovo.uisdk.util.helper.sky.SkyHandler;
import com.lannovo.uisdk.widget.edit.DragBorderLineView;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.common.widget.pop.PopExitMenuHelper;
import com.dalrivio.common.widget.subtitle.TextColorpickerView;

import java.util.List;

public class TemplateUseActivityImpl extends TemplateUseActivity {
    /**
     * The fragment fields below are created again each time their menu opens, and
     * recycleChildFragment sets all four back to null after a return to the main view.
     */
    private FilterConfigFragment mConfigFragment;
    private FilterFragmentLookup mFilterFragmentLookup;
    /**
     * The handler fields are assigned in initHandler, so the menu and selection callbacks depend
     * on it having run first.
     */
    private PipLayerHandler mPipLayerHandler;
    private OFFHandler mOFFHandler;
    private OverLayHandler mOverLayHandler;
    private RectAdjustFragment mRectAdjustFragment;
    private SkyHandler mSkyHandler;
    private SubtitleFragment mSubtitleFragment;

    /**
     * switchFragment also calls this before showing or hiding a child fragment; it does nothing
     * while the container view is unbound.
     */
    public void checkContainerVisible() {
        if (null != mLlContainer) {
            mLlContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onText(WordInfoExt info, Type type) {
        // A new subtitle fragment is built only when the open child is not already one. It gets
        // the word info, menu type, container and color picker first, and is shown 200 ms later on
        // the looper of the calling thread.
        if (!(mCurrentChildFragment instanceof SubtitleFragment)) {
            mSubtitleFragment = SubtitleFragment.newInstance();
            mSubtitleFragment.setEditInfo(info);
            mSubtitleFragment.setMenuIndex(type);
            mSubtitleFragment.setFragmentContainer(mChildRoot);
            mSubtitleFragment.setTextColorpickerView((TextColorpickerView) $(R.id.text_color_picker));
            checkContainerVisible();
            new Handler().postDelayed(() -> {
                switchFragment(mSubtitleFragment);
            }, 200);
        } else {
            Log.e(TAG, "onText: repeat....");
        }
    }

    /**
     * EditHandler does the hit test against the tap point; the touch listener ignores the boolean
     * result.
     */
    private boolean onClickVideo(float x, float y) {
        return mEditHandler.onClickVideo(x, y);
    }

    @Override
    public void onFilter() {
        if (mEditDragHandler.onSave()) {
            //编辑时需处理选中对象
            resetSelectedItem();
        }
        mFilterFragmentLookup = FilterFragmentLookup.newInstance();
        // With a current collage, the filter fragment edits that layer's image object: the item is
        // locked and the edit mode is set to 115. Without one, it edits the whole-image filter
        // taken from the data handler.
        CollageInfo currentCollageInfo = mPipLayerHandler.getCurrentCollageInfo();
        if (null != currentCollageInfo) {
            mPipLayerHandler.lockItem();
            mEditDataHandler.setEditMode(115);
            mFilterFragmentLookup.setLayerInfo(currentCollageInfo.getImageObject());
        } else {
            mFilterFragmentLookup.setFilterInfo(mEditDataHandler.getFilter());

        }
        switchFragment(mFilterFragmentLookup);
    }

    @Override
    public void onCrop() {
        // Only the missing-collage case is handled, and only by logging; a present collage leads
        // to no action here.
        CollageInfo currentCollageInfo = mPipLayerHandler.getCurrentCollageInfo();
        if (null == currentCollageInfo) {
            Log.e(TAG, "onCrop: null");
        }
    }

    @Override
    public void onAdjust() {
        if (mEditDragHandler.onSave()) {
            //编辑时需处理选中对象
            resetSelectedItem();
        }
        // This follows the same branches as onFilter but uses the adjust data. switchFragment adds
        // 0.5 to this fragment's height scale.
        mConfigFragment = FilterConfigFragment.newInstance();
        CollageInfo currentCollageInfo = mPipLayerHandler.getCurrentCollageInfo();
        if (null != currentCollageInfo) {
            mPipLayerHandler.lockItem();
            mEditDataHandler.setEditMode(115);
            mConfigFragment.setPIP(currentCollageInfo.getImageObject());
        } else {
            mConfigFragment.setFilterInfo(mEditDataHandler.getAdjust());
        }
        checkContainerVisible();
        switchFragment(mConfigFragment);
    }

    @Override
    public void onMirrorLeftRight() {
        CollageInfo currentCollageInfo = mPipLayerHandler.getCurrentCollageInfo();
        if (currentCollageInfo != null) {
            // The adjust step is saved with mode 115 before applyMirror changes the image object,
            // and the flip happens only when a collage is current.
            getEditDataHandler().onSaveAdjustStep(115);
            //针对图片编辑 左右镜像
            new EditModel().applyMirror(true, currentCollageInfo.getImageObject());
        }
    }

    @Override
    public void onMirrorUpDown() {
        CollageInfo currentCollageInfo = mPipLayerHandler.getCurrentCollageInfo();
        if (currentCollageInfo != null) {

            getEditDataHandler().onSaveAdjustStep(115);
            //针对图片编辑 上下镜像
            new EditModel().applyMirror(false, currentCollageInfo.getImageObject());
        }
    }

    @Override
    public void onRectAdjust() {
        // A fresh fragment is made on every call and given the OFF handler. onAngleChange forwards
        // angle updates to it for as long as the field is not null.
        mRectAdjustFragment = RectAdjustFragment.newInstance();
        mRectAdjustFragment.setFg(mOFFHandler);
        switchFragment(mRectAdjustFragment);
    }

    @Override
    public void onBack2Main() {
        //天空效果
        ReplaceMedia value = mUseActivityVM.getEditBGItem().getValue();
        if (value != null) {
            getSkyHandler().exitEditMode();
            mUseActivityVM.getEditBGItem().setValue(null);
            //编辑天空时，若退出选中的画中画 需取消ui 选中效果
            onExitSelect();
        } else if (mPipLayerHandler.getCurrentCollageInfo() != null) {
            mPipLayerHandler.exit2Main();
        } else if (mOverLayHandler.getCurrentCollageInfo() != null) {
            mOverLayHandler.exit2Main();
        }
    }

    @Override
    public void initHandler() {
        // This is created first because OFFHandler and EditHandler both take it in their
        // constructors; EditHandler in turn must exist before EditWordHandler, which receives it.
        mEditDragHandler = new EditDragHandler(this, this);
        // The down event of a single-pointer touch is forwarded as a click and multi-touch is
        // ignored. Returning false leaves the event unconsumed, so the view's own handling still runs.
        mPreview.setOnTouchListener((view, event) -> {
            if (event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                LogUtil.i(TAG, "initView: " + x + "*" + y);
                onClickVideo(x, y);
            }
            return false;
        });


        mOFFHandler = new OFFHandler(this, mEditDragHandler, this);
        mEditHandler = new EditHandler(mLlContainer, this, this, this, mPreview,getEditDragHandler());
        // The delete callback removes the image from the media adapter and returns to the main
        // view once no top media remains. The replace callback syncs the checked entry and then
        // calls replaceImp. The angle callback forwards to the rect-adjust fragment.
        mPipLayerHandler = new PipLayerHandler(this, new PipLayerHandler.Callback() {
            @Override
            public void delete(CollageInfo info) {
                Log.e(TAG, "delete: " + info);
                if (info != null) {
                    mReplaceMediaAdapter.delete(info.getImageObject());
                }

                if (null == mPipLayerHandler.getTopMedia()) {
                    onMainFragment();
                }
            }

            @Override
            public void replace(CollageInfo currentCollageInfo) {
                // setChecked is skipped when the adapter already has this index checked.
                int index = mReplaceMediaAdapter.getIndex(currentCollageInfo.getImageObject());
                if (index != mReplaceMediaAdapter.getChecked()) {
                    mReplaceMediaAdapter.setChecked(index);
                }
                replaceImp();
            }

            @Override
            public void onAngleChanged() {
                TemplateUseActivityImpl.this.onAngleChange();
            }

            @Override
            public void prepared() {

            }
        });

        // This callback always reports being in the main fragment, and its other methods are
        // empty, so overlay delete, replace, angle and restore events cause no change on this
        // side.
        mOverLayHandler = new OverLayHandler(this, new OverLayHandler.Callback() {
            @Override
            public boolean isMainFragment() {
                return true;
            }

            @Override
            public void delete() {

            }

            @Override
            public void replace(CollageInfo currentCollageInfo) {

            }

            @Override
            public void onAngleChanged() {

            }

            @Override
            public void restoreItem(CollageInfo info) {

            }
        });
        mWordHandler = new EditWordHandler(this, $(R.id.ll_root), this, this, mEditHandler, this);
        mSkyHandler = new SkyHandler(this);
    }

    @Override
    public EditDragHandler getEditDragHandler() {
        return mEditDragHandler;
    }

    @Override
    public EditDataHandler getEditDataHandler() {
        return mEditDataHandler;
    }

    @Override
    public PipLayerHandler getPipLayerHandler() {
        return mPipLayerHandler;
    }

    @Override
    public OverLayHandler getOverLayHandler() {
        return mOverLayHandler;
    }

    @Override
    public SkyHandler getSkyHandler() {
        return mSkyHandler;
    }

    @Override
    public int getMenu() {
        // The menu LiveData must hold a value, because it is unboxed to int here.
        return mEditVM.getMenu().getValue();
    }

    @Override
    public void onProportion() {
        //do nothing
    }

    @Override
    public void onAddLayer() {

    }

    @Override
    public void onBGBlur() {

    }

    @Override
    public void onBeauty() {

    }

    @Override
    public void onBlur() {

    }

    @Override
    public void onGraffiti() {

    }

    @Override
    public void onAngleChange() {
        if (null != mRectAdjustFragment) {
            mRectAdjustFragment.onAngleChanged();
        }
    }

    @Override
    public void onReplace() {

    }

    @Override
    public void preMenu() {

        // Only one branch can run. A saved drag edit or an exited overlay both end in resetting
        // the selected item.
        if (mEditDragHandler.onSave()) {
            //编辑时需处理选中对象
            resetSelectedItem();
        }else if(mEditHandler.exitOverPip()){
            resetSelectedItem();
        }
    }

    @Override
    void resetSelectedItem() {
        mOFFHandler.reset();
    }

    @Override
    public void onSure(boolean needWhiteList) {
        // Both overloads ignore the needWhiteList flag: onSure returns to the main view, and
        // onRefresh rebuilds.
        onSure();
    }

    @Override
    public void onRefresh(boolean needWhiteList) {
        reBuild();
    }

    @Override
    public VirtualImageView getEditor() {
        return mVirtualImageView;
    }

    @Override
    public VirtualImage getEditorImage() {
        return mVirtualImage;
    }

    @Override
    public FrameLayout getContainer() {
        return mLlContainer;
    }

    @Override
    public FrameLayout getPlayerContainer() {
        return mPipGroup;
    }

    @Override
    public DragBorderLineView getLineView() {
        return mDragBorderView;
    }

    @Override
    public void onSelectData(int id) {
        Log.e(TAG, "onSelectData: " + id);
        mEditHandler.setSelectId(id);
    }

    @Override
    public void onSaveEdit() {
        mEditDragHandler.onSave();
    }

    @Override
    public void onSelectedItem(int mode, int id) {
        Log.e(TAG, "onSelectedItem: " + mode + " id:" + id);
        // Mode 100 clears the selection in the OFF handler and in all three adapters.
        if (mode == 100) {
            resetSelectedItem();
            onExitSelect();
        } else if (mode == 115) {
            // The collage is looked up by id and its image checked in the media adapter, even when
            // the index is -1. onPipSelected runs only for a real index.
            CollageInfo pip = mEditDataHandler.getPip(id);
            if (pip != null) {
                int index = mReplaceMediaAdapter.getIndex(pip.getImageObject());
                mReplaceMediaAdapter.setChecked(index);
                mOFFHandler.onSelectedItem(mPipLayerHandler);
                if (index >= 0) {
                    onPipSelected(false);
                }
            } else {
                Log.e(TAG, "onSelectedItem: tmp is null");
            }

        } else if (mode == 127) {
            // For mode 127, the only change is the checked entry in the media adapter.
            CollageInfo overLay = mEditDataHandler.getOverLay(id);
            if (overLay != null) {
                int index = mReplaceMediaAdapter.getIndex(overLay.getImageObject());
                mReplaceMediaAdapter.setChecked(index);
            }
        } else if (mode == 102) {
            WordInfoExt word = mEditDataHandler.getWordNewInfo(id);
            if (word != null) {
                List<WordInfoExt> wordList = mEditDataHandler.getParam().getWordList();
                int index = mEditDataHandler.getParam().getWordList().indexOf(word);
                // When the sizes differ, the adapter is reloaded with the index from the param
                // list. For example, with 3 words in the param list and 2 in the adapter, the new
                // word is found at 2 and addList marks it. When the sizes match, the adapter is
                // asked for the index instead.
                if (wordList.size() != mReplaceTextAdapter.getItemCount()) {
                    mReplaceTextAdapter.addList(wordList, index);
                } else {
                    index = mReplaceTextAdapter.getIndex(word);
                    mReplaceTextAdapter.setChecked(index);
                }
                mOFFHandler.onSelectedItem(word);
                // indexOf and getIndex give -1 when the word is absent, which skips onTextSelected
                // but still passes the word to the OFF handler.
                if (index >= 0) {
                    onTextSelected(index);
                }
            }
        } else if (mode == 101) {
            StickerInfo sticker = mEditDataHandler.getStickerInfo(id);
            if (sticker != null) {
                List<StickerInfo> stickerList = mEditDataHandler.getParam().getStickerList();
                int index = stickerList.indexOf(sticker);
                // Stickers are synced the same way as words: the list is reloaded when the counts
                // differ, and the entry is only checked when they match.
                if (stickerList.size() != mReplaceStickerAdapter.getItemCount()) {
                    mReplaceStickerAdapter.addList(stickerList, index);
                } else {
                    index = mReplaceStickerAdapter.getIndex(sticker);
                    mReplaceStickerAdapter.setChecked(index);
                }
                mOFFHandler.onSelectedItem(sticker);
                Log.e(TAG, "onSelectedItem: sticker " + index);
                if (index >= 0) {
                    onStickerSelected(index);
                }
            }
        }
    }

    /**
     * @param pip
     * @return true handle dragBar
     */
    @Override
    public boolean onSelectIPip(IPip pip) {
        return mEditHandler.onSelectIPip(pip);
    }

    @Override
    public VirtualIImageInfo getVirtualImageInfo() {
        return virtualImageInfo;
    }

    @Override
    public EditDataHandler getParamHandler() {
        return mEditDataHandler;
    }


    @Override
    public void onBack() {
        Log.e(TAG, "onBack: " + this);
        onMainFragment();
    }

    @Override
    public void onCancel() {
        onMainFragment();
    }

    @Override
    public void onSure() {
        Log.e(TAG, "onSure: " + this);
        onMainFragment();
        // After the return to the main view, only the media and text adapters are refreshed; the
        // sticker adapter is left as it is.
        mReplaceMediaAdapter.notifyDataSetChanged();
        mReplaceTextAdapter.notifyDataSetChanged();
    }

    @Override
    public PipLayerHandler getForeground() {
        return mPipLayerHandler;
    }

    @Override
    public OverLayHandler getOverLayerHandler() {
        return mOverLayHandler;
    }

    @Override
    public void reBuild() {
        build();
    }

    @Override
    public void onExitSelect() {
        Log.e(TAG, "onExitSelect: " + this);
        // -1 clears the checked entry in each adapter before exitSelectedImp runs.
        mReplaceMediaAdapter.setChecked(-1);
        mReplaceTextAdapter.setChecked(-1);
        mReplaceStickerAdapter.setChecked(-1);
        exitSelectedImp();
    }

    @Override
    public void onSticker(StickerInfo info) {

    }

    @Override
    public boolean enablePipDeleteMenu() {
        return true;
    }

    @Override
    public void fixDataSourceAfterReload(float startS, IFixPreviewListener listener) {
        Log.e(TAG, "fixDataSourceAfterReload: " + startS + " " + listener);
    }

    @Override
    public boolean allTaskComplete() {
        return true;
    }

    @Override
    public float getPlayerAsp() {
        // Float division gives the width-to-height ratio; for example, a 1080 by 1920 preview
        // gives 0.5625. A zero height yields Infinity, or NaN when the width is also zero, rather
        // than an exception.
        return mVirtualImageView.getPreviewWidth() * 1.0F / mVirtualImageView.getPreviewHeight();
    }


    @Override
    public EditVM getEditVM() {
        return mEditVM;
    }

    @Override
    public Fragment getChild() {
        return mCurrentChildFragment;
    }

    @Override
    public boolean enablePipDelete2Replace() {
        return false;
    }

    @Override
    public void setChildFragmentH(float height) {
        // A height above 10 is taken as pixels and set directly, so 600 gives a 600 px container.
        // A value of 10 or less, such as 0.5, is passed to UIHelper as a scale.
        if (height > 10) {
            //px
            ViewGroup.LayoutParams layoutParams = mChildFragmentContainer.getLayoutParams();
            layoutParams.height = (int) height;
            mChildFragmentContainer.setLayoutParams(layoutParams);
        } else {
            UIHelper.initChildFragmentVG(this, mChildFragmentContainer, true, height);
        }
    }

    @Override
    public PreviewFrameLayout getPreviewFrameLayout() {
        return mPreview;
    }

    public void setClickEnabled(int asp) {
        if (mPreview != null) {
            // -1 disables the preview, and View only dispatches to an OnTouchListener while the
            // view is enabled, so taps stop reaching onClickVideo. switchFragment passes 0 for the
            // main view, 1 for OverLayFragment and -1 for any other child fragment.
            if (asp == -1) {
                mPreview.setEnabled(false);
            } else {
                mPreview.setEnabled(true);
                mEditHandler.setClickRange(asp);
            }
        }
    }

    private void switchFragment(BaseFragment baseFragment) {
        checkContainerVisible();
        // A null fragment means returning to the main view: the edit mode is set to 100, the child
        // root is hidden and recycleChildFragment is posted to run later on mHandler.
        if (baseFragment == null) {
            setClickEnabled(0);
            mEditDataHandler.setEditMode(100);
            if (mChildRoot.getVisibility() != View.GONE) {
                mChildRoot.setVisibility(View.GONE);
            }
            mHandler.post(() -> recycleChildFragment());
        } else {
            if (baseFragment instanceof OverLayFragment) {
                setClickEnabled(1);
            } else {
                setClickEnabled(-1);
            }
            mChildRoot.setVisibility(View.VISIBLE);
            // The base scale comes from UIHelper for each fragment, and FilterConfigFragment gets
            // 0.5 more; for example, a scale of 0.3 becomes 0.8.
            float h = UIHelper.getHeightScale(baseFragment);
            if (baseFragment instanceof FilterConfigFragment )
                h+=0.5f ;
            UIHelper.initChildFragmentVG(this, mChildFragmentContainer, true, h);
            enterChildFragment(mChildRoot, baseFragment);
        }
    }


    /**
     * This is non-null only while a child fragment is shown: enterChildFragment sets it and
     * onMainFragment clears it. enableAutoExit, enableSWOther and onBackPressed all read it.
     */
    protected BaseFragment mCurrentChildFragment;

    /**
     * 入场动画
     *
     * @param fragment
     */
    private void enterChildFragment(final ViewGroup group, final BaseFragment fragment) {
        group.startAnimation(AnimationUtils.loadAnimation(this, com.lannovo.uisdk.R.anim.lannovo_slide_in));
        // commitAllowingStateLoss lets the replace go through even after the activity state was
        // saved. The main-UI flag is posted as false, so its observers update asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.childFragmentContainer,
                fragment).commitAllowingStateLoss();
        mCurrentChildFragment = fragment;
        getEditVM().getMainUI().postValue(false);
    }

    private void recycleChildFragment() {
        mConfigFragment = null;
        mSubtitleFragment = null;
        mFilterFragmentLookup = null;
        mRectAdjustFragment = null;
    }

    @Override
    void onMainFragment() {
        // The collage item is unlocked and made available before the fragment is removed. The
        // main-UI flag is posted as true, switchFragment(null) resets the edit mode and click
        // range, and restoreMenu runs last.
        mPipLayerHandler.unLockItem();
        mPipLayerHandler.setUnavailable(false);
        mChildRoot.setVisibility(View.GONE);
        if (mCurrentChildFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mCurrentChildFragment).commitAllowingStateLoss();
            mCurrentChildFragment = null;
        }
        getEditVM().getMainUI().postValue(true);
        switchFragment(null);
        restoreMenu();
    }

    @Override
    public boolean enableAutoExit() {
        return mCurrentChildFragment == null;
    }

    @Override
    public boolean enableSWOther() {
        return mCurrentChildFragment == null;
    }

    @Override
    public void onBackPressed() {
        // An open child fragment handles back through onCancelClick. Without one, a pending drag
        // edit is saved and returns to the main view, then the export dialog is closed, and only
        // otherwise does the exit flow start.
        if (mChildRoot != null && mCurrentChildFragment != null) {
            (mCurrentChildFragment).onCancelClick();
        } else {
            if (mEditDragHandler.onSave()) {
                onMainFragment();
            } else if (mDialogExport != null) {
                dismissExportDialog();
            } else {
                onBackPressedImp();
            }
        }
    }

    private void onBackPressedImp() {
        // With recorded steps, a popup offers to save a draft or discard; with no steps, the edit
        // is discarded directly.
        if (mEditDataHandler.hasStep()) {
            PopExitMenuHelper popExitMenu = new PopExitMenuHelper();
            popExitMenu.show(this, $(R.id.btnLeft), new PopExitMenuHelper.Callback() {
                @Override
                public void save() {
                    showLoading(getString(R.string.lannovo_isDrafting));
                    onExitDraft();
                }

                @Override
                public void unSave() {
                    onGiveUp();
                }
            });
        } else {
            onGiveUp();
        }
    }

    private void onGiveUp() {
        // result is written in onBackground and read in onEnd. For virtual image type 1, the info
        // is reset to its snapshot; if that reset fails, onEnd saves a draft instead of finishing.
        // Other types delete the item and always finish with RESULT_CANCELED.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            boolean result;

            @Override
            public void onBackground() {
                if (mEditVM.getVirtualImageType() == 1) {
                    result = DraftManager.getInstance().getVirtualIImageInfo().reset2Snapshot();
                    if (result) {
                        DraftManager.getInstance().onExit();
                    }
                } else {
                    VirtualIImageInfo virtualImageInfo = DraftManager.getInstance().getVirtualIImageInfo();
                    mEditVM.deleteItem(virtualImageInfo);
                    DraftManager.getInstance().onExit();
                    result = true;
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (result) {
                    TemplateUseActivityImpl.this.setResult(RESULT_CANCELED);
                    TemplateUseActivityImpl.this.finish();
                } else {
                    showLoading(getString(R.string.lannovo_isDrafting));
                    onExitDraft();
                }
            }
        });
    }

    @Override
    public boolean isTemplateEditMode() {
        return true;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void deleted(int id, int oldId) {
        // Outside menu 100, a deletion returns to the main view; in menu 100, it clears the
        // selection through the mode-100 path of onSelectedItem.
        if (getMenu() != 100) {
            onMainFragment();
        } else {
            onSelectedItem(100, -1);
        }

    }

}
