/*
 * Lets the user tune brush size, opacity and hardness with three seek bars and writes each user
 * drag into a GraffitiPenVM shared through the parent fragment. onCreateView inflates the layout,
 * obtains that view model, observes its refresh data to enable or disable the hardness controls,
 * then calls initAdjust to bind the bars and onClickMenu to colour them and load their starting
 * positions. Every bar maps progress to a 0–1 fraction of its maximum, with opacity stored
 * inverted. While the size bar is dragged, a ThicknessView supplied by the host previews the
 * radius.
 */
package com.lannovo.uisdk.fragment.doodle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.data.vm.GraffitiPenVM;
import com.lannovo.uisdk.fragment.BaseFragment;
import com.lannovo.uisdk.listener.ViewCallback;
import com.lannovo.uisdk.widget.ThicknessView;
import com.lannovo.widget.ExtSeekBar;

/**
 * 概述:形状
 */
public class DoodleShapeFragment extends BaseFragment {

    public static DoodleShapeFragment newInstance() {
        return new DoodleShapeFragment();
    }

    private GraffitiPenVM mPenVM;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getContext();
        // The host context must implement ViewCallback, or this cast throws ClassCastException
        // during attach.
        mViewCallback = (ViewCallback) context;
    }

    private ViewCallback mViewCallback;

    @Override
    public void onCancelClicked() {

    }

    @Override
    public void onSureClicked() {

    }

    private ExtSeekBar mSbarSize, mSbarAlpha, mSbarPressure;

    //硬度/压力
    private View mRbPressure;

    private void initAdjust() {
        mSbarSize = $(R.id.sbarSize);
        mSbarAlpha = $(R.id.sbarAlpha);
        mSbarPressure = $(R.id.sbarPressure);
        //size
        mSbarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            ThicknessView mThicknessView;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps the setProgress calls in onClickMenu from writing
                // values back into the view model.
                if (fromUser) {
                    // Float division gives a fraction, e.g. progress 50 of max 100 yields 0.5.
                    float cur = progress * 1.0f / mSbarSize.getMax();
                    mPenVM.setBrushSize(cur);
                    // The preview view is only fetched once tracking starts, so a progress change
                    // before any drag skips the preview.
                    if (mThicknessView != null) {
                        mThicknessView.setRadius(cur);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mThicknessView = mViewCallback.getThicknessView();
                mThicknessView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mThicknessView.setVisibility(View.GONE);
            }
        });
        //Alpha
        mSbarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float cur = progress * 1.0f / mSbarAlpha.getMax();
                    // Opacity is inverted: progress 30 of 100 gives cur 0.3 and stores opacity
                    // 0.7.
                    mPenVM.setOpacity(1 - cur);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //硬度
        mSbarPressure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float cur = progress * 1.0f / mSbarPressure.getMax();
                    mPenVM.setHardness(cur);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void onClickMenu() {
        mShapePenFragment = (ShapeFragment) getChildFragmentManager().findFragmentById(R.id.shapeFragment);
        // The same colour serves as the background of all three bars and as the hardness bar's
        // shadow.
        int shadow = ContextCompat.getColor(requireContext(), R.color.common_sbar_bg_35);
        mSbarSize.setBgColor(shadow);
        mSbarAlpha.setBgColor(shadow);
        mSbarPressure.setBgColor(shadow);
        int color = ContextCompat.getColor(requireContext(), R.color.white);
        mSbarSize.setProgressColor(color);
        mSbarAlpha.setProgressColor(color);
        mSbarPressure.setProgressColor(color);

        //调整大小
        int progressR = (int) (mPenVM.getBrushSize() * mSbarSize.getMax());
        mSbarSize.setProgress(progressR);
        //透明度
        int progressA = (int) ((1 - mPenVM.getOpacity()) * mSbarAlpha.getMax());
        mSbarAlpha.setProgress(progressA);
        //硬度
        int progressH = (int) (mPenVM.getHardness() * mSbarPressure.getMax());
        mSbarPressure.setProgress(progressH);

        mSbarPressure.setShadowColor(shadow);
    }

    private ShapeFragment mShapePenFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot must be set before the $ lookups below.
        mRoot = inflater.inflate(R.layout.lannovo_fragment_doodle_shape, container, false);
        mRbPressure = $(R.id.mPressure);
        // Scoping to the parent fragment shares one pen view model with other fragments under that
        // parent.
        mPenVM = new ViewModelProvider(getParentFragment()).get(GraffitiPenVM.class);
        mPenVM.getRefreshLiveData().observe(getViewLifecycleOwner(), config -> {
            // When hardness is disabled, both the pressure option and its bar are disabled
            // together.
            boolean enabled = !mPenVM.isHardnessDisabled();
            mRbPressure.setEnabled(enabled);
            mSbarPressure.setEnabled(enabled);
        });
        //调整
        initAdjust();
        onClickMenu();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the fragment's reference to the destroyed view hierarchy.
        mRoot = null;
    }
}
