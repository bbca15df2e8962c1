/*
 * Holds the shared logic of the filter panels. A FilterVM scoped to this fragment feeds the sort
 * and lookup lists into subclass callbacks. Picking a lookup goes through applyFilterAt, which
 * builds a VisualFilterConfig, records undo on the editor panel and applies the result. The
 * strength seek bar lives in the host's cancel view and writes its 0..1 value into the current
 * lookup config. Cancel restores a filter copy taken in onCreateView, so the target must be set
 * before the view is created, because setFilterInfo and bindImageObject clear that copy.
 */
package com.lannovo.uisdk.fragment.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.FilterLookupAdapter;
import com.lannovo.uisdk.adapter.SortAdapter;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.model.UndoInfo;
import com.lannovo.uisdk.bean.net.WebFilterInfo;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.callback.ViewSet;
import com.lannovo.uisdk.data.vm.FilterVM;
import com.lannovo.uisdk.fragment.BaseFragment;
import com.lannovo.uisdk.util.ViewFinder;
import com.lannovo.uisdk.util.image.FilterParams;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base for filter panels. It edits either a PEImageObject's filter (bindImageObject) or a
 * standalone FilterInfo (setFilterInfo), and the two paths record undo differently.
 */
abstract class BaseFilterFragment extends BaseFragment {

    protected EditorController editorCallback;
    PEImageObject imageObject;
    FilterVM filterViewModel;
    FilterInfo filterInfo;
    /**
     * copy of the filter info taken when the view is created, restored on cancel
     */
    FilterInfo snapshotFilterInfo;
    protected SortAdapter sortAdapter;
    protected FilterLookupAdapter lookupAdapter;
    protected RecyclerView sortList;
    protected RecyclerView filterList;
    /**
     * This class never writes to the map; the lookup adapter reads this same map through the
     * provider set in onCreateView, so it sees later changes.
     */
    protected HashMap<String, Integer> sortIndexMap = new HashMap<>();
    private ViewSet toolbarHost;
    protected View strengthLayout;
    private SeekBar strengthBar;
    private TextView valueText;
    /**
     * The config the strength bar currently edits; applyStrength writes strength into its default
     * value.
     */
    private VisualFilterConfig lookupConfig = null;
    private float strength = 1f;
    /**
     * Records whether a filter already existed when the target was bound, and chooses the undo
     * branch in applyFilterAt.
     */
    private boolean wasFilterSet = false;
    /**
     * Set once the first undo record of a session has been pushed or updated, so repeated picks do
     * not record again and cancel knows to pop that record.
     */
    private boolean lookupApplied = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = context;
        // Both host references come from casting the context, so the host must implement
        // EditorController and ViewSet, or attaching throws ClassCastException.
        editorCallback = (EditorController) context;
        toolbarHost = (ViewSet) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        filterViewModel = new ViewModelProvider(this,
                new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(FilterVM.class);
        filterViewModel.getSortsLiveData().observe(getViewLifecycleOwner(), this::onSortListLoaded);
        filterViewModel.getFiltersLiveData().observe(getViewLifecycleOwner(), this::onFilterListLoaded);
        contentView = inflater.inflate(getLayoutId(), container, false);
        // This copy is the cancel baseline. With no filter yet it stays null, and onCancelClicked
        // then treats any filter created later as a change.
        snapshotFilterInfo = filterInfo != null ? filterInfo.copy() : null;
        sortList = contentView.findViewById(R.id.filter_sort);
        filterList = contentView.findViewById(R.id.recyclerViewFilter);
        // The strength row sits in the host's cancel view, outside this fragment's layout, which
        // is why onDestroyView hides it again.
        View cancelView = toolbarHost.getCancelView();
        strengthLayout = ViewFinder.find(cancelView, R.id.ll_sbar);
        strengthBar = ViewFinder.find(cancelView, R.id.sbarStrength);
        valueText = ViewFinder.find(cancelView, R.id.tvFilterValue);

        lookupAdapter = new FilterLookupAdapter(getContext(), Glide.with(this));
        lookupAdapter.setSelectable(true);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
        filterList.setAdapter(lookupAdapter);
        lookupAdapter.setOnItemSelectedListener((position, item) -> onFilterSelected(position, item));
        lookupAdapter.setSortIndexProvider(() -> getSortIndexMap());
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideStrengthBar();
    }

    private void onFilterSelected(int position, WebFilterInfo item) {
        selectSortPosition(position);
        // A negative position means no lookup, which disables the strength bar.
        strengthBar.setEnabled(position >= 0);
        setStrengthEnabled(position >= 0);
    }

    protected abstract int getLayoutId();

    abstract void onFilterListLoaded(ArrayList<WebFilterInfo> list);

    abstract void onSortListLoaded(List<SortBean> list);

    public abstract void selectSortPosition(int index);

    private HashMap getSortIndexMap() {
        return sortIndexMap;
    }

    @Override
    public int handleBack() {
        // While the panel is active, back returns 1 instead of reaching the base handling.
        if (active) {
            return 1;
        } else {
            return super.handleBack();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lookupConfig = (filterInfo != null) ? filterInfo.getLookupConfig() : null;
        strength = (lookupConfig != null) ? lookupConfig.getDefaultValue() : 1f;
        // A NaN default falls back to 100; otherwise the int cast truncates, so 0.756 shows as 75.
        final int progress = Float.isNaN(strength) ? 100 : (int) (strength * 100f);
        strengthBar.setProgress(progress);
        valueText.setText(Integer.toString(progress));
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Drags preview live: the new strength goes into lookupConfig, then the image
                // object is filtered again, or releaseEditor is called on the standalone path.
                if (fromUser) {
                    strength = (float) progress / 100f;
                    valueText.setText(Integer.toString(progress));
                    applyStrength();
                    if (imageObject != null) {
                        // pre-view the image object immediately.
                        refreshImage(imageObject);
                    } else {
                        editorCallback.releaseEditor();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the strength once more when the drag ends.
                applyStrength();
                if (imageObject != null) {
                    // updates the image object
                    refreshImage(imageObject);
                } else {
                    editorCallback.releaseEditor();
                }
            }
        });
    }

    /**
     * Standalone path: clears any bound image object and the snapshot, so a snapshot exists only
     * if onCreateView runs afterwards.
     */
    public void setFilterInfo(FilterInfo filterInfo) {
        imageObject = null;
        snapshotFilterInfo = null;
        this.filterInfo = filterInfo;
        captureInitialState();
    }

    public void bindImageObject(PEImageObject object) {
        filterInfo = null;
        snapshotFilterInfo = null;
        this.imageObject = object;
        // A null object leaves filterInfo null and returns before captureInitialState, so
        // wasFilterSet and lookupApplied keep their earlier values.
        if (null == imageObject) {
            return;
        }
        ImageOb imageOb = ImageObHelper.getImageOb(imageObject);
        filterInfo = imageOb.getFilter();
        captureInitialState();
    }

    private void captureInitialState() {
        wasFilterSet = filterInfo != null;
        lookupApplied = false;
    }

    @Override
    public void onCancelClicked() {
        // Asks for confirmation only when a filter exists and either there is no snapshot or the
        // filter differs from it; otherwise cancel goes through directly.
        if (filterInfo != null && (snapshotFilterInfo == null || !filterInfo.equals(snapshotFilterInfo))) {
            showConfirmDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (imageObject != null) {
                        // Pops only the record that applyFilterAt pushed, then puts the snapshot
                        // back on the ImageOb, which is null if no filter existed at bind time.
                        if (lookupApplied) {
                            editorCallback.getPanel().popUndo();
                        }
                        if (lookupApplied || snapshotFilterInfo != null) {
                            ImageObHelper.getImageOb(imageObject).setFilterInfo(snapshotFilterInfo);
                            refreshImage(imageObject);
                        }
                    } else {
                        // Records the current filter, then pops the latest undo entry and restores
                        // its list before the mode is set.
                        editorCallback.getPanel().recordFilter(filterInfo);
                        UndoInfo undoInfo = editorCallback.getPanel().popUndo();
                        if (undoInfo != null) {
                            editorCallback.getPanel().restoreList(undoInfo.getList());
                        }
                        editorCallback.getPanel().setMode(103);
                        editorCallback.releaseEditor();
                    }
                    callback.onCancel();
                }

                @Override
                public void cancel() {
                }
            });
            return;
        }
        callback.onCancel();
    }

    @Override
    public void onSureClicked() {
        if (imageObject != null) {
            // Uses 115 for the image-object path and 103 for the standalone path, the same codes
            // passed when recording in applyFilterAt.
            editorCallback.getPanel().setMode(115);
        } else {
            editorCallback.getPanel().setMode(103);
        }
        callback.onSure();
    }

    private void refreshImage(PEImageObject item) {
        FilterParams.apply(item);
    }

    void setStrengthEnabled(boolean isEnabled) {
        strengthBar.setEnabled(isEnabled);
    }

    void applyFilterAt(final int index) {
        WebFilterInfo info = null;
        // A non-negative index builds a config from the adapter item and keeps the current
        // strength. A negative index clears the lookup with VisualFilterConfig(0) and hides the
        // strength bar.
        if (index >= 0) {
            info = lookupAdapter.getItem(index);
            lookupConfig = filterViewModel.createConfig(info);
            lookupConfig.setDefaultValue(strength);
            showStrengthBar();
        } else {
            //deleting the lookup image filter
            lookupConfig = new VisualFilterConfig(0);
            hideStrengthBar();
        }
        if (imageObject != null) {
            final ImageOb imageOb = ImageObHelper.getImageOb(imageObject);
            // There are three cases. With no filter yet, one is created and recorded once. A
            // filter present at bind is recorded once before its first change. A filter created
            // earlier in this session goes through recordFilter on every pick.
            if (filterInfo == null) {
                filterInfo = new FilterInfo(lookupConfig);
                if (!lookupApplied) {
                    lookupApplied = true;
                    editorCallback.getPanel().record(115);
                }
            } else if (wasFilterSet) {
                if (!lookupApplied) {
                    lookupApplied = true;
                    editorCallback.getPanel().record(115);
                }
                filterInfo.setLookupConfig(lookupConfig);
            } else {
                editorCallback.getPanel().recordFilter(filterInfo);
                filterInfo.setLookupConfig(lookupConfig);
            }
            imageOb.setFilterInfo(filterInfo);
            updateNetworkId(info);
            refreshImage(imageObject);
        } else {
            // Mirrors the image path, except that a new filter is added with addRecord without
            // setting lookupApplied, and a filter present at bind uses updateRecord once.
            if (filterInfo == null) {
                filterInfo = new FilterInfo(lookupConfig);
                editorCallback.getPanel().addRecord(filterInfo, 103);
            } else if (wasFilterSet) {
                if (!lookupApplied) {
                    lookupApplied = true;
                    editorCallback.getPanel().updateRecord(filterInfo, 103);
                }
                filterInfo.setLookupConfig(lookupConfig);
            } else {
                editorCallback.getPanel().recordFilter(filterInfo);
                filterInfo.setLookupConfig(lookupConfig);
            }
            updateNetworkId(info);
            editorCallback.releaseEditor();
        }
    }

    private void applyStrength() {
        if (lookupConfig != null) {
            lookupConfig.setDefaultValue(strength);
        }
    }

    private void updateNetworkId(WebFilterInfo info) {
        if (info != null) {
            // filterInfo is non-null here because applyFilterAt has set it. Without a selected
            // item, both ids are cleared to empty strings.
            filterInfo.setNetworkId(info.getGroupId(), info.getId());
        } else {
            filterInfo.setNetworkId("", "");
        }
    }

    void showStrengthBar() {
        // Toggles the whole cancel view, which holds the strength row, not only strengthLayout.
        if (toolbarHost.getCancelView() != null) {
            toolbarHost.getCancelView().setVisibility(View.VISIBLE);
        }
    }

    private void hideStrengthBar() {
        if (toolbarHost.getCancelView() != null) {
            toolbarHost.getCancelView().setVisibility(View.GONE);
        }
    }

}
