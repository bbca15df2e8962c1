/*
 * Page showing one category of background items. The item type comes from the "_type" argument,
 * and the view model lives in the parent fragment's store under the key name_id, so data for a
 * category is shared there. Loaded items are written into the SortBean and shown with the index
 * that matches the callback's current path. Clicks forward the item's local path to the callback,
 * and the parent calls refreshSelection to re-sync highlights. setSortBean and setCallback must be
 * called before the view is created, because onCreateView reads sortBean.
 */
package com.lannovo.uisdk.fragment.canvas;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.ImageAdapter;
import com.lannovo.uisdk.bean.model.ItemBean;
import com.lannovo.uisdk.data.vm.CanvasStyleVM;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.fragment.canvas.callback.BackgroundCallback;
import com.lannovo.uisdk.util.helper.EditorController;
import com.lannovo.widget.loading.CustomLoadingView;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class StyleFragment extends AbsBaseFragment {

    private CanvasStyleVM styleViewModel;
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    private SortBean sortBean;
    private String type;
    private CustomLoadingView loadingView;

    /**
     * Set by the parent and nulled in onDestroyView; afterwards getSelectedIndex returns -1 and
     * refreshSelection does nothing.
     */
    private BackgroundCallback callback;


    /**
     * Returns -1 without a callback or category; otherwise the position given by
     * EditorController.indexOf for the current path, after an unchecked raw-List cast of the data
     * list.
     */
    private int getSelectedIndex() {
        int index = -1;
        if (null != callback && null != sortBean) {
            int selectIndex = EditorController.indexOf((ArrayList<ItemBean>) (List) sortBean.getDataList(), callback.getCurrentPath());
            return selectIndex;
        }
        return index;
    }

    private void onStylesLoaded(List<ItemBean> data) {
        // The items are stored in the shared SortBean, so they remain with the category object
        // after this view goes away.
        sortBean.setDataList((List) data);
        refreshAdapter();
    }

    public void setSortBean(SortBean sortBean) {
        this.sortBean = sortBean;
    }

    public static StyleFragment newInstance(String tag) {
        Bundle b = new Bundle();
        b.putString("_type", tag);
        StyleFragment fragment = new StyleFragment();
        fragment.setArguments(b);
        return fragment;
    }

    public void setCallback(BackgroundCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once; this requires the arguments set by newInstance, since there is no null check.
        type = getArguments().getString("_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_canvas_color_layout, container, false);
        loadingView = findView(R.id.loading);
        loadingView.setBackground(ContextCompat.getColor(getContext(), R.color.lannovo_white));
        loadingView.setHideCancel(true);
        // The factory ignores modelClass and always builds CanvasStyleVM(type); the key joins name
        // and id, for example "Sunny" and 3 give "Sunny_3". This needs a parent fragment and a
        // non-null sortBean.
        styleViewModel = new ViewModelProvider(getParentFragment().getViewModelStore(), new ViewModelProvider.Factory() {

            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CanvasStyleVM(type);
            }
        }).get(sortBean.getName() + "_" + sortBean.getId(), CanvasStyleVM.class);
        styleViewModel.getLiveData().observe(getViewLifecycleOwner(), this::onStylesLoaded);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        recyclerView = null;
        imageAdapter = null;
        styleViewModel = null;
        callback = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        styleViewModel.load(sortBean);
        recyclerView = findView(R.id.rvColor);
        // "sky" uses one horizontal row; any other type uses a two-row horizontal grid.
        if ("sky".equals(type)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));
        }
        imageAdapter = new ImageAdapter(getContext(), Glide.with(this), type);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(this::onItemClicked);
        if (TextUtils.equals("sky", type)) {
            int w = CoreUtils.getMetrics().widthPixels;
            int dp5 = getResources().getDimensionPixelSize(R.dimen.dp_5);
            int offset = dp5 * 2 * 6;// spacing subtracted before splitting the width into five cells
            // Example: width 1080 and dp5 15 give an offset of 180, so (1080 - 180) / 5 = 180 px
            // per cell, with integer division dropping any remainder.
            int cellWidth = (w - offset) / 5;
            imageAdapter.setItemSize(cellWidth);
        }
    }

    /**
     * Only forwards the item's local path; highlight updates are left to the adapter and to the
     * parent's refresh.
     */
    private void onItemClicked(int position, ItemBean sortBean) {
        if (callback != null) {
            callback.setPath(sortBean.getLocalPath());
        }
    }

    /**
     * Needs both the category and the adapter; a non-empty list hides the loading view, while a
     * null or empty list shows the error text.
     */
    private void refreshAdapter() {
        if (sortBean != null && imageAdapter != null) {
            int selectIndex = getSelectedIndex();
            List<ItemBean> list = (ArrayList<ItemBean>) (List) sortBean.getDataList();
            if (null != list && list.size() > 0) {
                imageAdapter.setData(list, selectIndex);
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.loadError(getString(R.string.common_pe_loading_error));
            }
        }
    }

    /**
     * Called by the parent on every page it refreshes; it does nothing once the view or callback
     * has been released.
     */
    public void refreshSelection() {
        if (imageAdapter != null && null != callback) {
            imageAdapter.setSelectedIndex(getSelectedIndex());
        }
    }

}
