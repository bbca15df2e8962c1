/*
 * Shows a four-column grid of flower-text styles and reports the user's pick to a
 * FlowerSelectListener. onCreateView builds the grid and the loading view, gets a FlowerVM from
 * the parent fragment's store, observes its list and only then calls load. onFlowersLoaded puts a
 * "none" entry in front of the loaded items, so grid position 0 always means "no flower" and is
 * reported as null. selectFlower lets the host move the highlight to match a given Flower, and it
 * does nothing until onCreateView has created the adapter and the grid.
 */
package com.lannovo.uisdk.fragment.sub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.FlowerAdapter;
import com.lannovo.uisdk.listener.FlowerSelectListener;
import com.lannovo.uisdk.bean.model.flower.Flower;
import com.lannovo.uisdk.data.vm.FlowerVM;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.lannovo.widget.loading.CustomLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：花字选择
 */
public class FlowerFragment extends AbsBaseFragment {

    private RecyclerView recyclerView;
    private CustomLoadingView loadingView;
    private FlowerAdapter adapter;
    private FlowerVM viewModel;
    private FlowerSelectListener flowerListener;

    public static FlowerFragment newInstance() {
        Bundle args = new Bundle();
        FlowerFragment fragment = new FlowerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_subtitle_flower_layout, container, false);

        recyclerView = findView(R.id.rv_flower_text);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false));
        adapter = new FlowerAdapter(activity, Glide.with(this));
        recyclerView.setAdapter(adapter);
        loadingView = findView(R.id.loading);
        loadingView.setBackground(ContextCompat.getColor(getContext(), R.color.lannovo_white));
        loadingView.setHideCancel(true);
        // The view model comes from the parent fragment's ViewModelStore, so every fragment under
        // the same parent gets the same FlowerVM. getParentFragment must therefore not return null
        // when this fragment is created.
        viewModel = new ViewModelProvider(getParentFragment().getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(FlowerVM.class);
        viewModel.getFlowersLiveData().observe(getViewLifecycleOwner(), flowers -> {
            onFlowersLoaded(flowers);
        });
        adapter.setOnPickListener((position, flower) -> {
            onFlowerPicked(position, flower);
        });
        // load is called after the observer is registered, so the result always reaches
        // onFlowersLoaded.
        viewModel.load();
        return contentView;
    }

    /**
     * Position 0 is the placeholder added in onFlowersLoaded and is reported as null.
     * flowerListener is called without a null check, so it must be set before the user can pick.
     */
    private void onFlowerPicked(int position, Object object) {
        if (position == 0) {
            flowerListener.onFlowerSelected(null);
        } else {
            flowerListener.onFlowerSelected((Flower) object);
        }
    }

    private void onFlowersLoaded(List<Flower> fonts) {
        SysAlertDialog.cancelLoadingDialog();
        // A null or empty list leaves the grid unfilled and shows the loading error text in the
        // loading view instead.
        if (fonts != null && fonts.size() > 0) {
            loadingView.setVisibility(View.GONE);
            ArrayList<Flower> flowers = new ArrayList<>();
            // The placeholder only carries a drawable. It moves every loaded flower down by one,
            // so the third loaded flower ends up at position 3.
            flowers.add(new Flower(R.drawable.none_gray));
            flowers.addAll(fonts);
            adapter.setData(flowers, 0);
        } else {
            loadingView.loadError(getString(R.string.common_pe_loading_error));
        }
    }

    public void selectFlower(Flower flower) {
        if(adapter == null || recyclerView == null){
            return;
        }
        if (flower == null) {
            adapter.selectPosition(0);
        } else {
            adapter.selectById(flower.getId());
        }
        // Scrolls to whatever position the adapter now reports as selected, so an id that
        // selectById cannot match still scrolls to the adapter's current choice.
        recyclerView.scrollToPosition(adapter.getSelectedPosition());
    }

    public void setFlowerListener(FlowerSelectListener flowerListener) {
        this.flowerListener = flowerListener;
    }
}
