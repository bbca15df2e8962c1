/*
 * Turns the current draft into a template and publishes it. onCreate looks up the draft by the id
 * of PEAPI's short image info, wires the view model's LiveData to the track lists, counters and
 * loading state, and then calls init. The user locks or ungroups tracks in the track-info list
 * through popups. The action button validates and opens the publish panel on its first press,
 * building groups from the view model's TemplateInfo, and submits title, description and category
 * on its second press. When the upload-finished LiveData delivers true, the activity returns
 * RESULT_OK and finishes; back closes the panel before leaving.
 */
package com.lannovo.uisdk.ui.template;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.api.PEAPI;
import com.lannovo.bean.SortBean;
import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.res.StringRes2;
import com.lannovo.res.ResourceIdsTriple;
import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.base.BasePlayerActivity;
import com.lannovo.uisdk.bean.image.IImage;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.bean.template.bean.TemplateMedia;
import com.lannovo.uisdk.bean.template.bean.TemplatePip;
import com.lannovo.uisdk.bean.template.bean.TemplateScenes;
import com.lannovo.uisdk.bean.template.bean.TemplateWordExt;
import com.lannovo.uisdk.bean.template.group.GroupFragment;
import com.lannovo.uisdk.bean.template.group.GroupInfo;
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM;
import com.lannovo.uisdk.data.vm.template.TemplateMakeActivityVM;
import com.lannovo.uisdk.edit.DraftManager;
import com.lannovo.uisdk.callback.IndexedConsumer;
import com.lannovo.uisdk.util.image.AspectRatioUtils;
import com.lannovo.uisdk.core.VirtualImageSetup;
import com.dalrivio.common.helper.WrapContentLinearLayoutManager;
import com.lannovo.uisdk.ui.template.adapter.GroupAdapter;
import com.lannovo.uisdk.ui.template.adapter.TrackAdapter;
import com.lannovo.uisdk.ui.template.adapter.TrackInfoAdapter;
import com.lannovo.uisdk.ui.template.adapter.UploadAdapter;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板制作Activity
 */
public class TemplateMakeActivity extends BasePlayerActivity {
    private EditText etTitle, etDesc, etName;
    private TextView tvNumber, tvNumber2, tvSort, tvTrackEdit, tvMediaInfo;
    private RecyclerView rvTrack, rvTrackInfo;
    private TrackAdapter mTrackAdapter;
    private TrackInfoAdapter mTrackInfoAdapter;
    private ScrollView sv;
    private TextView tvPreview;
    private TemplateMakeActivityVM mViewModel;
    private UploadAdapter mUploadAdapter;
    private TemplateDialog mDialog;
    /**
     * Handed to GroupAdapter and TrackInfoAdapter at construction and read by the lock and preview
     * checks; nothing in this class assigns it after its initializer.
     */
    private boolean isEditMode = false;//是否是编辑模式
    private GroupAdapter mGroupAdapter;
    /**
     * Filled by buildGroups, which clears it before each rebuild and then passes it to
     * mGroupAdapter.
     */
    private final ArrayList<GroupInfo> mGroupList = new ArrayList<>();
    /**
     * When true, the next back press only clears this flag and is otherwise swallowed.
     */
    private boolean mDisableBackClick = false;
    /**
     * 图片数量
     */
    private int imageCount = 0;
    /**
     * 视频数量
     */
    private int videoCount = 0;

    /**
     * Supplies the category list; its results arrive in onSortListLoaded.
     */
    private TemplateActivityVM templateActivityVM;
    /**
     * Draft loaded in onCreate and passed to the view model's init, applyEdits and
     * processTemplateAsync, and to VirtualImageSetup.
     */
    private VirtualIImageInfo imageInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_template_make);
        // Without a current short image there is no draft to read, so the activity closes at once;
        // the return skips all view and view-model setup.
        IImage image = PEAPI.getInstance().getShortImageInfo();
        if (image == null) {
            finish();
            return;
        }
        // The draft is fetched by the image's id and restored before the view model or the preview
        // setup reads it.
        imageInfo = DraftManager.getInstance().getImageInfo(image.getId());
        imageInfo.restoreData();
        // The activity's own instance, which onVirtualImageReady later fills from the draft.
        virtualImage = new VirtualImage();

        previewView = findView(IdRes.preview);
        sv = findView(IdRes.sv_content);
        findView(IdRes.iv_back).setOnClickListener(this::handleBackClick);
        tvPreview = findView(IdRes.tv_preview);
        // The action button starts as "publish"; showPreviewPanel relabels it and onBackPressed
        // restores this label.
        tvPreview.setText(StringRes2.publish);
        tvPreview.setOnClickListener(this::onActionClick);
        RecyclerView rvGroup = findView(IdRes.rv_group);
        mGroupAdapter = new GroupAdapter(this, isEditMode);
        rvGroup.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvGroup.setAdapter(mGroupAdapter);
        initInputs();
        tvMediaInfo = findView(IdRes.tv_media_info);
        // Scoped to this activity, so the same TemplateMakeActivityVM survives configuration
        // changes.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(TemplateMakeActivityVM.class);
        mViewModel.getImageCount().observe(this, this::setImageCount);
        // The word-count LiveData fills videoCount, which buildGroups prints as the second number
        // in tvMediaInfo.
        mViewModel.getWordCount().observe(this, this::setVideoCount);
        mViewModel.getMessage().observe(this, this::showMessage);
        mViewModel.getUploadFinished().observe(this, this::handleLoadingState);
        mViewModel.getReplaceMediaList().observe(this, this::setMediaList);
        mViewModel.getTitleList().observe(this, this::setTrackList);
        buildPreview();
        initTrackViews();
        // Runs last, after both adapters that the media-list and title-list observers write into
        // have been created.
        resetAndLoad();

    }

    /**
     * 重置
     */
    private void resetAndLoad() {
        // Counters are cleared before init so the view model's new counts replace values from any
        // earlier load.
        imageCount = 0;
        videoCount = 0;
        mViewModel.init(imageInfo);
    }

    private void initTrackViews() {
        tvTrackEdit = findView(IdRes.tv_track_edit);
        tvTrackEdit.setOnClickListener(this::onLockToggleClick);
        findView(IdRes.tv_complete).setOnClickListener(this::disableLocking);

        rvTrack = findView(IdRes.rv_track);
        mTrackAdapter = new TrackAdapter();
        // Maps a tapped track title to its row in rvTrackInfo and scrolls that row into view.
        mTrackAdapter.setOnItemSelectedListener(new IndexedConsumer<String>() {
            @Override
            public void accept(int index, String title) {
                int position = mTrackInfoAdapter.findTitleIndex(title);
                // A row index above zero is scrolled to; any other result from findTitleIndex
                // scrolls the list to its top.
                if (position > 0) {
                    // When the tapped title is one of the last two in the title list, the row
                    // after the match is targeted. Example: with 5 titles and index 3, 5 - 3 = 2,
                    // so position + 1 is used.
                    if (mViewModel.getTitleList().getValue().size() - index <= 2) {
                        scrollToItem(rvTrackInfo, position + 1);
                    } else {
                        scrollToItem(rvTrackInfo, position);
                    }
                } else {
                    //第一个就是当前组，置顶位置
                    scrollToItem(rvTrackInfo, 0);
                }
            }

            // Compares the target with the layout positions of the first and last attached
            // children. A target above the visible range or below it uses smoothScrollToPosition;
            // a visible target is scrolled by its child's top offset, so it lands at the top edge.
            // Example: first visible 4, target 6, child index 2, and the list scrolls by that
            // child's top.
            private void scrollToItem(RecyclerView recyclerView, int num) {
                int firstVisiblePosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
                int lastVisiblePosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
                if (num < firstVisiblePosition) {
                    recyclerView.smoothScrollToPosition(num);
                } else if (num <= lastVisiblePosition) {
                    int top = num - firstVisiblePosition;
                    // The child index is derived from layout positions, so it is bounds-checked
                    // before getChildAt is called.
                    if (top >= 0 && top < recyclerView.getChildCount()) {
                        View childAt = recyclerView.getChildAt(top);
                        int y = childAt.getTop();
                        recyclerView.smoothScrollBy(0, y);
                    }
                } else {
                    recyclerView.smoothScrollToPosition(num);
                }
            }
        });
        rvTrack.setAdapter(mTrackAdapter);
        rvTrackInfo = findView(IdRes.rv_track_info);
        mTrackInfoAdapter = new TrackInfoAdapter(this, isEditMode, Glide.with(this));
        mTrackInfoAdapter.setOnTrackClickListener(new TrackInfoAdapter.OnTrackClickListener() {
            // Shared by both callbacks and replaced on every click; the lambdas that call dismiss
            // read this field, so they act on the most recently created popup.
            PopupWindow popupWindow;
            @Override
            public void onGroupClick(View view, int position) {
                // Inflated without a parent, so the WRAP_CONTENT sizes given to the PopupWindow
                // decide its size.
                View popView = LayoutInflater.from(TemplateMakeActivity.this).inflate(LayoutIds.layout_popu_lock, null);
                popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setClippingEnabled(false);
                View tv = popView.findViewById(IdRes.tv_ungroup);
                tv.setOnClickListener(v -> {
                    // Ungroups the adapter row captured when the popup was opened, then closes the
                    // popup.
                    mTrackInfoAdapter.ungroupItem(position);
                    popupWindow.dismiss();
                });
                popupWindow.setAnimationStyle(ResourceIdsTriple.secondId);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = getWindow();
                final WindowManager.LayoutParams lp = window.getAttributes();
                // Dims the whole activity window to 60% while the popup is showing; the dismiss
                // listener restores full opacity.
                lp.alpha = 0.6f;
                window.setAttributes(lp);
                popupWindow.setOnDismissListener(() -> {
                    Window window2 = getWindow();
                    WindowManager.LayoutParams lp2 = window2.getAttributes();
                    lp2.alpha = 1f;
                    window2.setAttributes(lp2);
                });

                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                // The computed corner is nudged 20 raw pixels right and 20 dp up. Example: at
                // density 3, (600, 900) becomes (620, 840).
                int[] location = calculatePopupPosition(view, popView);
                location[0] = location[0] + 20;
                location[1] = location[1] - CoreUtils.dip2px(TemplateMakeActivity.this, 20);
                popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, location[0], location[1]);
            }

            // Returns the popup's top-left in screen coordinates, starting at the anchor's
            // top-left corner. If the popup is wider than the space from the anchor's left edge to
            // the screen's right edge, it is placed to the anchor's left. If it is taller than the
            // space below the anchor, it is placed above. Example: screen 1080 wide, anchor x 900,
            // popup 300 wide; 180 < 300, so x = 600.
            private int[] calculatePopupPosition(View anchorView, View popupView) {
                int[] position = new int[2];
                int[] location = new int[2];

                //获取 anchorView 的绝对坐标
                anchorView.getLocationOnScreen(location);
                int anchorViewHeight = anchorView.getHeight();
                //获取屏幕的高度和宽度
                int screenHeight = CoreUtils.getMetrics().heightPixels;
                int screenWidth = CoreUtils.getMetrics().widthPixels;

                //measure 的原因是系统会根据 widthMeasureSpec 和 heightMeasureSpec 这两个参数来测量 view 的最终宽高值
                popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                //得到弹窗视图的高度和宽度
                int popupHeight = popupView.getMeasuredHeight();
                int popupWidth = popupView.getMeasuredWidth();
                //上下偏移量，负数上移，正数下移
                int offsetY;
                //左右偏移量，负数左移，正数右移
                int offsetX;

                //计算横向位置
                boolean isLeft = (screenWidth - location[0]) < popupWidth;
                if (isLeft) {
                    offsetX = location[0] - popupWidth;
                } else {
                    offsetX = location[0];
                }
                //计算纵向位置
                boolean isTop = (screenHeight - location[1] - anchorViewHeight) < popupHeight;
                if (isTop) {
                    offsetY = location[1] - popupHeight;
                } else {
                    offsetY = location[1];
                }
                position[0] = offsetX;
                position[1] = offsetY;

                return position;
            }

            @Override
            public void onGroupToggleClick(View view, ReplaceMedia replaceMedia, int position) {
                View popView = LayoutInflater.from(TemplateMakeActivity.this).inflate(LayoutIds.layout_pop_lock_type, null);
                popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setClippingEnabled(false);
                RadioButton rb_none = popView.findViewById(IdRes.rg_none);
                RadioButton rb_image = popView.findViewById(IdRes.rg_image);
                RadioButton rb_video = popView.findViewById(IdRes.rg_video);
                // The current locking type is checked before the listeners are attached, so this
                // initial check neither calls setLockingType nor dismisses the popup.
                if (replaceMedia.getLockingType() == LockingType.LockingImage) {
                    rb_image.setChecked(true);
                } else if (replaceMedia.getLockingType() == LockingType.LockingVideo) {
                    rb_video.setChecked(true);
                } else {
                    rb_none.setChecked(true);
                }
                // These listeners act only when a button becomes checked, so tapping the option
                // that is already checked changes nothing and the popup stays open until the user
                // touches outside it.
                rb_none.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                    if (isChecked) {
                        mTrackInfoAdapter.setLockingType(LockingType.LockingNone, position);
                        popupWindow.dismiss();
                    }
                }));
                rb_image.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                    if (isChecked) {
                        mTrackInfoAdapter.setLockingType(LockingType.LockingImage, position);
                        popupWindow.dismiss();
                    }
                }));
                rb_video.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                    if (isChecked) {
                        mTrackInfoAdapter.setLockingType(LockingType.LockingVideo, position);
                        popupWindow.dismiss();
                    }
                }));
                // Same dimming, dismiss handling and placement as in onGroupClick.
                popupWindow.setAnimationStyle(ResourceIdsTriple.secondId);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = getWindow();
                final WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 0.6f;
                window.setAttributes(lp);
                popupWindow.setOnDismissListener(() -> {
                    Window window2 = getWindow();
                    WindowManager.LayoutParams lp2 = window2.getAttributes();
                    lp2.alpha = 1f;
                    window2.setAttributes(lp2);
                });

                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                int[] location = calculatePopupPosition(view, popView);
                location[0] = location[0] + 20;
                location[1] = location[1] - CoreUtils.dip2px(TemplateMakeActivity.this, 20);
                popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, location[0], location[1]);
            }
        });
        rvTrackInfo.setAdapter(mTrackInfoAdapter);
    }

    //关闭锁定操作
    private void disableLocking(View view) {
        mTrackInfoAdapter.setEditMode(false);
        tvTrackEdit.setText(getString(StringRes2.lock));
        findView(IdRes.tv_complete).setVisibility(View.GONE);
    }

    //锁定操作
    private void onLockToggleClick(View view) {
        if (mTrackInfoAdapter.isEditMode()) {
            if (isEditMode && !mTrackInfoAdapter.isBackgroundSelectionValid()) {
                onToast(getString(StringRes2.error_background_no_valid));
                return;
            }
            if (!mTrackInfoAdapter.groupSelected()) {
                return;
            }
            mTrackInfoAdapter.setEditMode(false);
            tvTrackEdit.setText(getString(StringRes2.lock));
            findView(IdRes.tv_complete).setVisibility(View.GONE);
        } else {
            mTrackInfoAdapter.setEditMode(true);
            tvTrackEdit.setText(getString(StringRes2.finish));
            findView(IdRes.tv_complete).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示
     */
    private void showPreviewPanel() {
        // The label changes even if one of the checks below returns early.
        tvPreview.setText(StringRes2.upload);
        List<ReplaceMedia> mediaList = mViewModel.getReplaceMediaList().getValue();
        // Stays true unless some media that has a media object is unlocked; so an empty list, or
        // one where every such media is locked, ends in the no-preview warning.
        boolean canPreview = true;
        boolean needSlectGroup = false;
        for (ReplaceMedia media : mediaList) {
            if (media.getMediaObject() != null && !media.isLocking()) {
                canPreview = false;
            }
            if (isEditMode) {
                // Only in edit mode: a picture-in-picture media with group 0 or below blocks the
                // panel.
                if (media.getMediaType() == ReplaceType.TypePip && media.getGroup() <= 0) {
                    needSlectGroup = true;
                }
            }
        }
        if (needSlectGroup) {
            onToast(getString(StringRes2.warning_no_group));
            return;
        }
        //预览被阻止
        if (canPreview) {
            onToast(getString(StringRes2.warning_no_preview));
            return;
        }
        // Groups are rebuilt only when the panel goes from hidden to shown, not on repeated
        // presses while it is open.
        if (sv.getVisibility() == View.GONE) {
            sv.setVisibility(View.VISIBLE);
            findViewById(IdRes.rl_title).setVisibility(View.GONE);
            buildGroups();
        }
    }

    //初始化 输入框
    private void initInputs() {
        etTitle = findView(IdRes.et_title);
        etDesc = findView(IdRes.et_desc);
        tvNumber = findView(IdRes.tv_number);
        tvNumber2 = findView(IdRes.tv_number2);
        // Counters display the current length against 14 and 60; the watchers below only update
        // these texts and never shorten the input.
        tvNumber.setText(getString(StringRes2.number, 0, 14));
        tvNumber2.setText(getString(StringRes2.number, 0, 60));
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = 0;
                // Null or empty text counts as 0.
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    number = s.toString().length();
                }
                tvNumber.setText(getString(StringRes2.number, number, 14));
            }
        });
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = 0;
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    number = s.toString().length();
                }
                tvNumber2.setText(getString(StringRes2.number, number, 60));
            }
        });
        tvSort = findView(IdRes.tv_sort);
        etName = findView(IdRes.et_name);
        mUploadAdapter = new UploadAdapter();
        // The adapter's callback passes an untyped item, which is cast to SortBean here.
        mUploadAdapter.setOnItemSelectedListener((index, sort) -> {
            onSortItemClick(index, (SortBean) sort);
        });
        tvSort.setOnClickListener(this::showSortDialog);
        templateActivityVM = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(TemplateActivityVM.class);
        templateActivityVM.getSortList().observe(this, this::onSortListLoaded);
        // The result arrives asynchronously through the getSortList observer registered just
        // above.
        templateActivityVM.loadSortsAsync();
    }

    /**
     * Closes the dialog and shows the chosen name. The id "-1" marks the custom entry that
     * fillSortList appends; choosing it reveals etName, focuses it and puts the cursor after any
     * existing text.
     */
    private void onSortItemClick(int index, SortBean sort) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        tvSort.setText(sort.getName());
        boolean isCustom = "-1".equals(sort.getId());
        etName.setVisibility(isCustom ? View.VISIBLE : View.GONE);
        if (isCustom) {
            focusAndShowInput(etName);
            Editable editable = etName.getText();
            if (!TextUtils.isEmpty(editable)) {
                etName.setSelection(editable.length());
            }
        }
    }

    /**
     * For a null or empty list, a checkNetworkInfo result of 0 puts the custom label plus the
     * no_network text on tvSort and leaves the adapter unfilled. Any other result fills the
     * adapter with only the custom entry.
     */
    private void onSortListLoaded(List<SortBean> sortList) {
        if (sortList == null || sortList.size() == 0) {
            int checkResult = CoreUtils.checkNetworkInfo(this);
            if (checkResult == 0) {
                String string = getString(StringRes2.custom) + "(" + getString(StringRes2.no_network) + ")";
                tvSort.setText(string);
            } else {
                fillSortList(null);
            }
        } else {
            fillSortList(sortList);
        }
    }

    //显示分类对话框
    private void showSortDialog(View v) {
        if (mDialog == null) {
            TemplateDialog.Builder builder = new TemplateDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getString(StringRes2.select_label));
            builder.setCanceledOnTouchOutside(true);
            builder.setAdapter(mUploadAdapter);
            mDialog = builder.create();
        }
        int checkResult = CoreUtils.checkNetworkInfo(this);
        if (checkResult != 0) {
            mDialog.show();
        }
    }

    //返回键操作
    private void handleBackClick(View view) {
        onBackPressed();
    }

    /**
     * One button, two steps: while the panel is hidden it runs the checks and opens it; while the
     * panel is shown it submits.
     */
    private void onActionClick(View view) {
        if (sv.getVisibility() == View.VISIBLE) {
            submitTemplate();
        } else {
            showPreviewPanel();
        }
    }

    /**
     * Category resolution: use the selected sort's name unless it is the custom "-1" entry. If
     * that yields nothing, use etName's text, trimmed. Example: custom selected and etName holds "
     * Travel " gives "Travel". The preview's current size goes along with the text fields.
     */
    private void submitTemplate() {
        String title = etTitle.getText().toString();
        String desc = etDesc.getText().toString();
        String sort = null;
        SortBean bean = mUploadAdapter.getSelectedSort();
        if (bean != null && !"-1".equals(bean.getId())) {
            sort = bean.getName();
        }
        if (TextUtils.isEmpty(sort)) {
            sort = etName.getText().toString();
        }
        if (!TextUtils.isEmpty(sort)) {
            sort = sort.trim();
        }
        mViewModel.processTemplateAsync(imageInfo, previewView.getPreviewWidth(), previewView.getPreviewHeight(),
                title, desc, sort);
    }

    /**
     * The loading view is always dismissed. Only true sets RESULT_OK, finishes the activity and
     * runs PathUtils.cleanup; false leaves the user on the panel.
     */
    private void handleLoadingState(Boolean ok) {
        Log.e(TAG, "onHideLoading: " + ok);
        dismissLoading();
        if (ok) {
            setResult(RESULT_OK);
            finish();
            PathUtils.cleanup();
        }
    }

    /**
     * Every progress message from the view model is shown in the loading view; handleLoadingState
     * removes that view.
     */
    private void showMessage(String msg) {
        showLoading(msg);
    }

    private void setImageCount(Integer count) {
        imageCount = count;
    }

    private void setMediaList(List<ReplaceMedia> mediaList) {
        mTrackInfoAdapter.setMediaList(mediaList);
    }

    /**
     * Copies the loaded sorts and always appends the custom "-1" entry last. An empty input
     * reveals etName at once, since custom is then the only choice. Example: [A, B] becomes [A, B,
     * custom], and tvSort shows A.
     */
    private void fillSortList(List<SortBean> sortList) {
        ArrayList<SortBean> list = new ArrayList<>();
        if (sortList != null && sortList.size() > 0) {
            list.addAll(sortList);
        }
        if (list.size() <= 0) {
            etName.setVisibility(View.VISIBLE);
        }
        SortBean custom = new SortBean("-1", getString(StringRes2.custom));
        list.add(custom);
        tvSort.setText(list.get(0).getName());
        mUploadAdapter.setSortList(list);
    }

    private void setVideoCount(Integer count) {
        videoCount = count;
    }

    //轨道
    private void setTrackList(List<String> titleList) {
        mTrackAdapter.setItems(titleList);
    }

    //获取焦点 and 显示软键盘
    private void focusAndShowInput(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputUtls.showInput(editText);
    }

    /**
     * Runs applyEdits first, so getTemplateInfo reflects the current lock settings, then builds
     * one GroupInfo for each id from 0 to the highest groupId among scenes and
     * picture-in-pictures. Each group's fragments come from its scenes, or, for a group with no
     * scene, from its unlocked picture-in-pictures. Groups with no fragments are dropped, so the
     * list may skip ids.
     */
    private void buildGroups() {
        tvMediaInfo.setText(getString(StringRes2.template_media_info, imageCount, videoCount));
        tvPreview.setText(getString(StringRes2.upload));
        mViewModel.applyEdits(imageInfo, isEditMode, mTrackInfoAdapter.getMediaList());
        mGroupList.clear();
        TemplateInfo info = mViewModel.getTemplateInfo().getValue();
        ArrayList<TemplateScenes> templateScenes = info.getScenesList();
        ArrayList<TemplatePip> templatePips = info.getPipList();
        ArrayList<TemplateWordExt> templateWords = info.getWordExtList();
        int maxGroup = 0;
        for (TemplateScenes scenes : templateScenes) {
            if (maxGroup < scenes.groupId) {
                maxGroup = scenes.groupId;
            }
        }
        for (TemplatePip pip : templatePips) {
            if (maxGroup < pip.groupId) {
                maxGroup = pip.groupId;
            }
        }
        for (int i = 0; i <= maxGroup; i++) {
            GroupInfo groupInfo = new GroupInfo(i);
            float startTime = 0;
            boolean existingScene = false;
            boolean first = true;
            for (TemplateScenes scenes : templateScenes) {
                // Only the first media of each scene is read, so every scene is expected to hold
                // at least one media.
                TemplateMedia media = scenes.getMediaList().get(0);
                // A null or locked scene media is skipped entirely, without advancing startTime,
                // so locked scenes take no time on this timeline.
                if (media != null && media.replaceType != LockingType.Locking) {
                    float mediaDuration = media.trimTimeEnd - media.trimTimeStart;
                    if (i == scenes.groupId) {
                        existingScene = true;
                        ArrayList<String> pipIdArray = new ArrayList<>();
                        ArrayList<String> wordIdArray = new ArrayList<>();
                        for (TemplatePip templatePip : templatePips) {
                            if (i == templatePip.groupId) {
                                pipIdArray.add(templatePip.identifier);
                            }
                        }
                        for (TemplateWordExt wordExt : templateWords) {
                            // Words are assigned by where they start on the timeline of unlocked
                            // scenes. Example: scene A (group 0) trimmed 0 to 3 s and scene B
                            // (group 1) trimmed 2 to 5 s give B the range 3 ≤ t < 6, and each word
                            // in that range gets groupId 1.
                            if (wordExt.timelineFrom >= startTime && wordExt.timelineFrom < startTime + mediaDuration) {
                                wordExt.groupId = i;
                                wordIdArray.add(wordExt.identifier);
                            }
                        }
                        GroupFragment fragment = new GroupFragment(media.path, scenes.identifier, pipIdArray, wordIdArray);
                        // In groups above 0, the first scene fragment is the default; group 0's
                        // scene fragments are never marked default.
                        fragment.setDefaultFragment(i > 0 && first);
                        groupInfo.addFragment(fragment);
                        first = false;
                    }
                    startTime += mediaDuration;
                }
            }
            // Picture-in-picture-only group: each unlocked picture-in-picture becomes a fragment,
            // and every word is assigned to this group with no time filter; the first fragment is
            // the default.
            if (!existingScene) {
                for (TemplatePip templatePip : templatePips) {
                    if (i == templatePip.groupId) {
                        if (templatePip.media.replaceType != LockingType.Locking) {
                            ArrayList<String> pipIdArray = new ArrayList<>();
                            ArrayList<String> wordIdArray = new ArrayList<>();
                            pipIdArray.add(templatePip.identifier);

                            for (TemplateWordExt wordExt : templateWords) {
                                wordExt.groupId = i;
                                wordIdArray.add(wordExt.identifier);
                            }
                            GroupFragment fragment = new GroupFragment(templatePip.media.path, null, pipIdArray, wordIdArray);
                            fragment.setDefaultFragment(first);
                            groupInfo.addFragment(fragment);
                            first = false;
                        }
                    }
                }
            }
            if (groupInfo.fragmentList.size() > 0) {
                mGroupList.add(groupInfo);
            }
        }
        mGroupAdapter.setGroups(mGroupList);
    }

    @Override
    public void onBackPressed() {
        if (mDisableBackClick) {
            mDisableBackClick = false;
            return;
        }
        if (sv.getVisibility() == View.VISIBLE) {
            findViewById(IdRes.rl_title).setVisibility(View.VISIBLE);
            sv.setVisibility(View.GONE);
            tvPreview.setText(getString(StringRes2.publish));
        } else {
            finish();
        }
    }

    @Override
    public void onVirtualImageReady(VirtualImage virtualImage) {
        virtualImage.reset();
        float aspect = VirtualImageSetup.setup(this.virtualImage, imageInfo);
        if (aspect == 0) {
            aspect = AspectRatioUtils.getRatio(imageInfo.getProportionValue());
        }
        previewView.setPreviewAspectRatio(aspect);
        previewView.setBackgroundColor(Color.TRANSPARENT);
    }
}
