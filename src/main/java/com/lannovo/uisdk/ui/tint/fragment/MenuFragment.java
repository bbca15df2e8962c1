/*
 * Bottom menu of tint tools. It inflates the menu layout, gives every RadioGroup child the same
 * width derived from the screen width, and routes each button's click to the matching
 * TintMenuListener method.
 */
package com.lannovo.uisdk.ui.tint.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.ui.tint.TintMenuListener;
import com.alvaza.base.lib.utils.CoreUtils;

public class MenuFragment extends AbsBaseFragment {

    private RadioGroup menuRadioGroup;
    private ViewGroup menuGroup;
    private TintMenuListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited contentView and returned as the fragment's view.
        contentView = inflater.inflate(R.layout.lannovo_tint_fragment_edit_menu_layout, container, false);
        menuGroup = findView(R.id.mMenuGroup);
        menuRadioGroup = findView(R.id.rgMenu);
        adjustMenuItemWidth();
        initView();

        return contentView;
    }

    private void adjustMenuItemWidth() {
        DisplayMetrics dm = CoreUtils.getMetrics();
        // Screen width over 5.6, so about 5.6 items span the screen; for 1080 px this is 1080 /
        // 5.6 = 192.86, cast down to 192.
        int width = (int) (dm.widthPixels / 5.6);

        int childCount = menuRadioGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = menuRadioGroup.getChildAt(i);
            // RadioGroup children carry RadioGroup.LayoutParams, a subclass of
            // LinearLayout.LayoutParams, so this cast holds.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = width;
            // setLayoutParams is called again so the new width triggers a relayout.
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Each handler calls listener with no null check, so setMenuListener must run before any
     * button is tapped; TintEditActivity does this in its onCreate.
     */
    private void onFilterClick(View view) {
        listener.onFilterSelected();
    }

    private void onToneClick(View view) {
        listener.onToneSelected();
    }

    private void onHslClick(View view) {
        listener.onHslSelected();
    }

    private void onCurveClick(View view) {
        listener.onCurveSelected();
    }

    private void onToneSeparationClick(View view) {
        listener.onToneSeparationSelected();
    }

    private void onPortraitClick(View view) {
        listener.onPortraitSelected();
    }

    private void onBorderClick(View view) {
        listener.onBorderSelected();
    }

    private void initView() {
        findView(R.id.btn_filter).setOnClickListener(this::onFilterClick);
        findView(R.id.btn_tone).setOnClickListener(this::onToneClick);
        findView(R.id.btn_hsl).setOnClickListener(this::onHslClick);
        findView(R.id.btn_curve).setOnClickListener(this::onCurveClick);
        findView(R.id.btn_tone_separation).setOnClickListener(this::onToneSeparationClick);
        findView(R.id.btn_portrait).setOnClickListener(this::onPortraitClick);
        findView(R.id.btn_border).setOnClickListener(this::onBorderClick);
    }

    public void setMenuListener(TintMenuListener menuListener) {
        this.listener = menuListener;
    }
}
