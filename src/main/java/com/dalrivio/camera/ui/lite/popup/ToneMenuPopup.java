/*
 * Shows a three-level tone popup tied to a ToneViewModel: low, normal and high set graininess to
 * 0, 0.5 and 1.0 and then call applyChanges. show reads the current graininess to preselect the
 * matching radio button and places the popup 100dp above the parent's top edge. The dismiss hook
 * is called after showing and again on dismissal.
 */
package com.dalrivio.camera.ui.lite.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.viewmodel.ToneViewModel;

import app.resids.LayoutIds;
import app.resids.MixedResIds;

public class ToneMenuPopup {
    private PopupWindow popupWindow;

    /**
     * Graininess is set before applyChanges, so the applied state includes the new value.
     */
    private void applyToneLow(ToneViewModel viewModel, View v) {
        popupWindow.dismiss();
        viewModel.setGraininess(0f);
        viewModel.applyChanges();
    }

    private void applyToneMid(ToneViewModel viewModel, View v) {
        popupWindow.dismiss();
        viewModel.setGraininess(0.5f);
        viewModel.applyChanges();
    }

    private void applyToneHigh(ToneViewModel viewModel, View v) {
        popupWindow.dismiss();
        viewModel.setGraininess(1.0f);
        viewModel.applyChanges();
    }

    public void show(Activity activity, View parent, ToneViewModel viewModel) {
        View lv = LayoutInflater.from(activity).inflate(LayoutIds.toneMenuPopup, null);
        lv.findViewById(MixedResIds.optionLow).setOnClickListener(v -> applyToneLow(viewModel, v));
        // optionNormal maps to the middle value 0.5, which the range check below maps back to
        // normal.
        lv.findViewById(MixedResIds.optionNormal).setOnClickListener(v -> applyToneMid(viewModel, v));
        lv.findViewById(MixedResIds.optionHigh).setOnClickListener(v -> applyToneHigh(viewModel, v));
        float graininess = viewModel.getGraininess();
        RadioGroup radioGroup = lv.findViewById(MixedResIds.toneGroup);
        // Ranges pick the button: 0.5 falls in [0.01, 0.75] and checks normal, 0.8 checks high,
        // and 0, 0.005, negatives or NaN fail both tests and check low.
        if (0.01 <= graininess && graininess <= 0.75f) {
            radioGroup.check(MixedResIds.optionNormal);
        } else if (graininess > 0.75f) {
            radioGroup.check(MixedResIds.optionHigh);
        } else {
            radioGroup.check(MixedResIds.optionLow);
        }

        // Focusable with outside touch and a transparent background, so tapping outside closes it.
        popupWindow = new PopupWindow(lv, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        int[] location = new int[2];
        parent.getLocationInWindow(location);
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, location[1] - CoreUtils.dpToPixel(100));
        popupWindow.setOnDismissListener(this::onPopupDismissed);
        onPopupDismissed();
    }

    public void onPopupDismissed() {
        // 弹窗显示后及关闭时调用，默认为空
    }
}
