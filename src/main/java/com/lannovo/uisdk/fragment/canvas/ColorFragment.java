/*
 * Shows a horizontal grid of background colors in two rows and passes each pick to the
 * ColorCallback set by the parent. setListener must be called before the view is created, because
 * onViewCreated reads the current color from it to seed the adapter's selection. The parent calls
 * refreshSelection after another page changes the background; it re-reads the color, and it does
 * nothing while no view exists.
 */
package com.lannovo.uisdk.fragment.canvas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.CanvasColorAdapter;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.fragment.canvas.callback.ColorCallback;

public class ColorFragment extends AbsBaseFragment {

    private RecyclerView recyclerView;
    private CanvasColorAdapter colorAdapter;
    private ColorCallback listener;


    /**
     * The index is not used. With no listener the pick is dropped.
     */
    private void onColorPicked(int position,Integer color){

        if(null!=listener){
            listener.onColor(color);
        }
    }


    public static ColorFragment newInstance() {
        Bundle args = new Bundle();
        ColorFragment fragment = new ColorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ColorFragment() {

    }


    public void refreshSelection() {
        if (null != colorAdapter && null != listener) {
            colorAdapter.setSelectedColor(listener.getBackgroundColor());

        }
    }


    public void setListener(ColorCallback listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_canvas_color_layout, container, false);
        View vLoading = findView(R.id.loading);
        // The loading view is hidden at once, and nothing in this fragment shows it again.
        vLoading.setVisibility(View.GONE);
        return contentView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter cleared, refreshSelection does nothing until the view is created again.
        colorAdapter = null;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = findView( R.id.rvColor);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        colorAdapter = new CanvasColorAdapter(listener.getBackgroundColor());
        recyclerView.setAdapter(colorAdapter);
        // Colors arrive untyped and are cast to Integer before being forwarded.
        colorAdapter.setOnItemSelectedListener((index, color) -> {
            onColorPicked(index,(Integer) color);

        });
    }

}
