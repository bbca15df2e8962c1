/*
 * Lets the user pick a border, grouped by category, and applies it to the edit data through the
 * EditorController provided by the host context. FrameVM first loads the categories and then the
 * borders of one category. The observers fill the category and border adapters, preselecting
 * entries that match the border already in the edit params. Choosing the prepended "none" category
 * removes borders, and choosing a border adds or updates it; if the aspect value changes, the
 * editor animates before stopping. The modified flag lets cancel ask for confirmation and restore
 * the undo snapshot.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.FrameAdapter;
import com.lannovo.uisdk.adapter.SortAdapter;
import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.model.BorderStyleInfo;
import com.lannovo.uisdk.bean.model.UndoInfo;
import com.lannovo.uisdk.bean.net.TResult;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.data.vm.FrameVM;
import com.dalrivio.common.helper.WrapContentLinearLayoutManager;
import com.lannovo.uisdk.util.helper.IndexHelper;
import com.lannovo.uisdk.widget.ParallaxRecyclerView;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.lannovo.widget.loading.CustomLoadingView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

import java.util.List;

/**
 * 选择边框
 */
public class FrameFragment extends BaseFragment {
    private EditorController editor;
    private CustomLoadingView loadingView;
    private RecyclerView sortList;
    private SortAdapter sortAdapter;
    private ParallaxRecyclerView frameList;
    private FrameAdapter frameAdapter;
    private FrameInfo currentFrame;
    private FrameVM frameVM;
    /**
     * Set true after any border or "none" is applied; onCancelClicked only asks for confirmation
     * and restores the undo data when it is true.
     */
    private boolean modified = false;
    /**
     * Is 0 when no border existed as the view was built, and then every pick goes through addFrame
     * without the count changing. Otherwise it starts at 1 and grows on each pick, so updateFrame
     * gets true as its second argument only on the first update.
     */
    private int applyCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getContext();
        // The host context must implement EditorController, or this cast throws
        // ClassCastException; every later method relies on editor being set here.
        editor = (EditorController) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_frame_layout, container, false);
        // The ViewModel is scoped to this fragment, so a new one is fetched each time the view is
        // rebuilt after onDestroyView cleared the field.
        frameVM = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(FrameVM.class);
        // Observers are bound to the view lifecycle, so these callbacks stop arriving once the
        // view is destroyed.
        frameVM.getLiveData().observe(getViewLifecycleOwner(), this::onSortListLoaded);
        frameVM.getFramesLiveData().observe(getViewLifecycleOwner(), this::onFrameListLoaded);

        tag = "FrameFragment";
        modified = false;
        // Takes the border already in the edit params, if any, so that both lists can preselect it
        // once their data arrives.
        List frames = editor.getEditDataHandler().getParam().getBorderList();
        if (frames.size() == 0) {
            currentFrame = null;
            applyCount = 0;
        } else {
            applyCount = 1;
            currentFrame = (FrameInfo) frames.get(0);
        }
        TextView textView = findView(R.id.tvBottomTitle);
        textView.setText(R.string.lannovo_frame);
        sortList = findView(R.id.rv_sort);
        frameList = findView(R.id.rv_data);
        loadingView = findView(R.id.loading);
        loadingView.setBackground(ContextCompat.getColor(getContext(), R.color.lannovo_white));
        loadingView.setHideCancel(true);

        setupViews();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        frameVM = null;
    }

    private void setupViews() {
        sortAdapter = new SortAdapter(getContext());
        sortList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortList.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(this::onSortSelected);

        // Glide is tied to this fragment, so image loads for border thumbnails follow its
        // lifecycle.
        frameAdapter = new FrameAdapter(getContext(), Glide.with(this));
        frameList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        ((SimpleItemAnimator) frameList.getItemAnimator()).setSupportsChangeAnimations(false);
        frameList.setAdapter(frameAdapter);
        // Pulling past either end of the border list steps the category selection backward or
        // forward.
        frameList.setListener(new ParallaxRecyclerView.OnLoadListener() {
            @Override
            public void firstItem(int first) {

            }

            @Override
            public void onPull() {
                sortAdapter.selectPrevious();
            }

            @Override
            public void onPush() {
                sortAdapter.selectNext();
            }
        });
        frameAdapter.setNoneVisible(false);
        frameAdapter.setOnFrameSelectedListener(this::onFrameSelected);

        // Starts the load chain: categories arrive in onSortListLoaded, which then requests the
        // borders of one category.
        frameVM.requestSorts();
    }

    private void onSortSelected(int pos, SortBean sort) {
        // Position 0 is the "none" entry that onSortListLoaded inserts ahead of the real
        // categories.
        if (pos == 0)
            applyNoneFrame();
        else
            frameVM.requestFrames(sort);
    }

    private void onFrameSelected(int pos, BorderStyleInfo frame) {
        // Keeps the category highlight in step with the category of the border just tapped.
        sortAdapter.selectById(frame.getSortBean().getId());
        applyFrame(frame);
    }

    private void onNoneApplied() {
        editor.stop();

        // 标记修改.
        modified = true;
    }

    private void onFrameApplied() {
        editor.stop();

        // 数据修改.
        modified = true;
    }

    @Override
    public void onCancelClicked() {
        if (modified) {
            showConfirmDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // The speed is read before restoring, so that isAspChanged compares the value
                    // before the restore with the one after it.
                    float speed = editor.getSpeed();
                    // currentFrame is non-null only if a border existed at entry and "none" was
                    // not chosen since, so the existing border is updated back to the undo copy.
                    if (currentFrame != null) {
                        UndoInfo undoInfo = editor.getEditDataHandler().getUndoInfo();
                        // If the undo list is empty, null is passed to updateFrame.
                        FrameInfo frame = undoInfo.getList().size() > 0 ? (FrameInfo) undoInfo.getList().get(0) : null;
                        editor.getEditDataHandler().updateFrame(frame, false);
                    } else {
                        UndoInfo undoInfo = editor.getEditDataHandler().getUndoInfo();
                        // Without undo info, borders are removed; otherwise the first undo entry
                        // is added back if it is a FrameInfo, else null is passed.
                        if (undoInfo != null) {
                            FrameInfo frame = null;
                            if (undoInfo.getList().size() > 0) {
                                Object obj = undoInfo.getList().get(0);
                                if (obj instanceof FrameInfo)
                                    frame = (FrameInfo) obj;
                            }
                            editor.getEditDataHandler().addFrame(frame, false);
                        } else
                            editor.getEditDataHandler().removeFrames(false);
                    }
                    float duration = editor.getEditDataHandler().getAsp();
                    // When the aspect value differs, the editor animates to it and the panel
                    // closes only after the animation ends.
                    if (editor.getEditDataHandler().isAspChanged(speed, duration))
                        editor.animateTo(duration, () -> {
                            editor.stop();
                            callback.onCancel();
                        });
                    else {
                        editor.stop();
                        callback.onCancel();
                    }
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            callback.onCancel();
        }
    }

    @Override
    public void onSureClicked() {
        callback.onSure();
    }

    public static FrameFragment newInstance() {
        Bundle args = new Bundle();
        FrameFragment fragment = new FrameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 应用无边框.
     */
    private void applyNoneFrame() {
        // Index -1 clears the border selection in the adapter.
        frameAdapter.setSelected(-1);
        // The speed is captured before any removal so the aspect change it causes can be detected.
        float speed = editor.getSpeed();
        List frames = editor.getEditDataHandler().getParam().getBorderList();
        if (frames != null && frames.size() > 0)
            editor.getEditDataHandler().removeFrames(false);
        currentFrame = null;
        float total = editor.getEditDataHandler().getAsp();
        if (editor.getEditDataHandler().isAspChanged(speed, total))
            editor.animateTo(total, FrameFragment.this::onNoneApplied);
        else {
            editor.stop();
            modified = true;
        }
    }

    private void onFrameListLoaded(TResult result) {
        SysAlertDialog.cancelLoadingDialog();
        // A null or empty result shows the loading error in place of the list.
        if (result.getList() == null || result.getList().size() <= 0)
            loadingView.loadError(getString(R.string.common_pe_loading_error));
        else {
            loadingView.setVisibility(View.GONE);
            int index = -1;
            // Without a current border the index stays -1; otherwise the border is matched by the
            // media path of its image.
            if (currentFrame != null)
                index = IndexHelper.indexOfPath(result.getList(), currentFrame.getPEImageObject().getMediaPath());
            frameAdapter.setData(result.getList(), index);
        }
    }

    private void onSortListLoaded(List<SortBean> list) {
        if (list == null || list.size() <= 0) {
            SysAlertDialog.cancelLoadingDialog();
            loadingView.loadError(getString(R.string.common_pe_loading_error));
        } else {
            // The "none" entry with id "0" shifts the real categories by one, which is why
            // position 0 means "none" in onSortSelected.
            list.add(0, new SortBean("0", getString(R.string.lannovo_none)));
            int index = -1;
            if (null != currentFrame)
                index = IndexHelper.indexOfSort(list, currentFrame.getSortId());
            sortAdapter.setData(list, index);
            // Math.max(1, index) never loads "none": with no current border (-1), or a match at 0,
            // it loads position 1, the first real category; a match at 3 loads 3.
            frameVM.requestFrames(list.get(Math.max(1, index)));
        }
    }

    /**
     * 应用边框.
     */
    private void applyFrame(final BorderStyleInfo info) {
        try {
            float speed = editor.getSpeed();
            // Building the image object can throw InvalidArgumentException; the catch below only
            // prints it, so nothing is applied and modified is left as it was.
            PEImageObject imageObject = new PEImageObject(info.getLocalpath());
            FrameInfo frame = new FrameInfo(imageObject, info.getSortBean().getId());
            // The new border's aspect is what isAspChanged checks against the speed captured just
            // above.
            float duration = frame.getAsp();
            if (applyCount == 0) {
                List frames = editor.getEditDataHandler().getParam().getBorderList();
                editor.getEditDataHandler().addFrame(frame, frames.size() == 0);
            } else {
                editor.getEditDataHandler().updateFrame(frame, applyCount == 1);
                applyCount++;
            }
            if (editor.getEditDataHandler().isAspChanged(speed, duration))
                editor.animateTo(duration, FrameFragment.this::onFrameApplied);
            else {
                editor.stop();

                // 数据修改.
                modified = true;
            }

        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
}
