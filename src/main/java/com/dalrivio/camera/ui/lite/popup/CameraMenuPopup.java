/*
 * Shows a two-item popup bound to a CameraViewModel. show inflates the layout, wires both items,
 * marks the current selection with its icon and places the popup 50dp below the parent's top edge.
 * Tapping an item dismisses the popup, stores index 0 or 1 in the view model and refreshes the
 * icons from the value read back. The fields are filled by show, so the click handlers only work
 * after it has run.
 */
package com.dalrivio.camera.ui.lite.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.viewmodel.CameraViewModel;

import app.resids.LayoutIds;
import app.resids.MixedResIds;

public class CameraMenuPopup {
    /**
     * Recreated on every show call; the handlers dismiss whichever popup was shown last.
     */
    private PopupWindow popupWindow;
    private ImageView firstIcon;
    private ImageView secondIcon;


    private void selectFirst(CameraViewModel viewModel, View v) {
        popupWindow.dismiss();
        viewModel.setSelectedIndex(0);
        updateIcons(viewModel.getSelectedIndex());
    }

    private void selectSecond(CameraViewModel viewModel, View v) {
        popupWindow.dismiss();
        viewModel.setSelectedIndex(1);
        updateIcons(viewModel.getSelectedIndex());
    }

    /**
     * Any index other than 1 counts as the first item, so 0, -1 or 5 all show the first icon.
     */
    private void updateIcons(int index) {
        if (index != 1) {
            firstIcon.setVisibility(View.VISIBLE);
            secondIcon.setVisibility(View.INVISIBLE);
        } else {
            firstIcon.setVisibility(View.INVISIBLE);
            secondIcon.setVisibility(View.VISIBLE);
        }
    }

    public void show(Activity activity, View parent, CameraViewModel viewModel) {
        View lv = LayoutInflater.from(activity).inflate(LayoutIds.cameraMenuPopup, null);
        firstIcon = lv.findViewById(MixedResIds.firstIcon);
        secondIcon = lv.findViewById(MixedResIds.secondIcon);
        lv.findViewById(MixedResIds.firstItem).setOnClickListener(v -> selectFirst(viewModel, v));
        lv.findViewById(MixedResIds.secondItem).setOnClickListener(v -> selectSecond(viewModel, v));
        updateIcons(viewModel.getSelectedIndex());

        // Focusable, outside-touchable and given a transparent background, so a tap outside closes
        // it.
        popupWindow = new PopupWindow(lv, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        int[] location = new int[2];
        parent.getLocationInWindow(location);
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, location[1] + CoreUtils.dpToPixel(50));
        // The hook runs once right after showing and again when the popup is dismissed.
        popupWindow.setOnDismissListener(this::onPopupDismissed);
        onPopupDismissed();
    }

    public void onPopupDismissed() {
        // 弹窗显示后及关闭时调用，默认为空
    }
}
