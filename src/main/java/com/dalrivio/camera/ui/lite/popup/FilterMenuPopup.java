/*
 * Shows a radio list of six filter options and reports the chosen one to a LiteMenuListener as a
 * mode number from 1 to 6. show preselects the radio button that matches the current mode. It
 * wires each option so that a tap dismisses the popup and then calls selectMode, and it places the
 * popup 100dp above the parent's top edge. The six select handlers differ only in the number they
 * pass, and they act on the popup created by the latest show call.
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
import com.dalrivio.camera.ui.lite.LiteMenuListener;

import app.resids.LayoutIds;
import app.resids.MixedResIds;

public class FilterMenuPopup {
    private PopupWindow popupWindow;

    /**
     * Dismisses before notifying, so the listener runs with the popup already closing.
     */
    private void selectOption4(LiteMenuListener phoneTitleBarListener, View v) {
        popupWindow.dismiss();
        phoneTitleBarListener.selectMode(4);
    }

    private void selectOption5(LiteMenuListener phoneTitleBarListener, View v) {
        popupWindow.dismiss();
        phoneTitleBarListener.selectMode(5);
    }

    private void selectOption1(LiteMenuListener phoneTitleBarListener, View v) {
        popupWindow.dismiss();
        phoneTitleBarListener.selectMode(1);
    }

    private void selectOption2(LiteMenuListener phoneTitleBarListener, View v) {
        popupWindow.dismiss();
        phoneTitleBarListener.selectMode(2);
    }

    private void selectOption3(LiteMenuListener phoneTitleBarListener, View v) {
        popupWindow.dismiss();
        phoneTitleBarListener.selectMode(3);
    }

    private void selectOption6(LiteMenuListener phoneTitleBarListener, View v) {
        popupWindow.dismiss();
        phoneTitleBarListener.selectMode(6);
    }

    public void show(Activity activity, View parent, int mode, LiteMenuListener phoneTitleBarListener) {
        View lv = LayoutInflater.from(activity).inflate(LayoutIds.filterMenuPopup, null);
        lv.findViewById(MixedResIds.filterOption4).setOnClickListener(v -> selectOption4(phoneTitleBarListener, v));
        lv.findViewById(MixedResIds.filterOption5).setOnClickListener(v -> selectOption5(phoneTitleBarListener, v));
        // The optionNormal button stands for mode 1; every other button's number matches its
        // option suffix.
        lv.findViewById(MixedResIds.optionNormal).setOnClickListener(v -> selectOption1(phoneTitleBarListener, v));
        lv.findViewById(MixedResIds.filterOption2).setOnClickListener(v -> selectOption2(phoneTitleBarListener, v));
        lv.findViewById(MixedResIds.filterOption3).setOnClickListener(v -> selectOption3(phoneTitleBarListener, v));
        lv.findViewById(MixedResIds.filterOption6).setOnClickListener(v -> selectOption6(phoneTitleBarListener, v));

        RadioGroup radioGroup = lv.findViewById(MixedResIds.filterGroup);
        // Any mode outside 1 to 5, such as 0, 6 or -1, falls through to checking option 6.
        if (mode == 4)
            radioGroup.check(MixedResIds.filterOption4);
        else if (mode == 5)
            radioGroup.check(MixedResIds.filterOption5);
        else if (mode == 1)
            radioGroup.check(MixedResIds.optionNormal);
        else if (mode == 2)
            radioGroup.check(MixedResIds.filterOption2);
        else if (mode == 3)
            radioGroup.check(MixedResIds.filterOption3);
        else {
            radioGroup.check(MixedResIds.filterOption6);
        }

        popupWindow = new PopupWindow(lv, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // The transparent background together with outside touch lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        int[] location = new int[2];
        // location[1] is the parent's top in window coordinates; if it is 800px and dpToPixel(100)
        // returns 300, the popup's vertical offset is 500px.
        parent.getLocationInWindow(location);
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, location[1] - CoreUtils.dpToPixel(100));
        // The hook fires once right after showing and again on dismissal.
        popupWindow.setOnDismissListener(this::onPopupDismissed);
        onPopupDismissed();
    }

    /**
     * Empty by default; subclasses can override it to react to the popup opening or closing.
     */
    public void onPopupDismissed() {
        // 弹窗显示后及关闭时调用，默认为空
    }
}
