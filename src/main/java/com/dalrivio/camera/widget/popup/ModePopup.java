/*
 * Shows a small popup of six radio options beside an anchor view and reports the chosen number, 0
 * to 5, through EditorListener.selectRatio. show inflates the layout, wires each option to its
 * handler, preselects the option that matches the given progress, and then places the window. Each
 * handler closes the window before it reports the choice. The popupWindow field holds the window
 * from the latest show call, and that is the one the handlers dismiss.
 */
package com.dalrivio.camera.widget.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.alvaza.base.lib.utils.CoreUtils;

import app.resids.LayoutIds;
import app.resids.MixedResIds;
import e.h.a.listener.EditorListener;

/**
 * Popup of six radio options, 0 to 5, that reports the picked number through
 * EditorListener.selectRatio and then closes.
 */
public class ModePopup {
    /**
     * Set anew on every show call, and read by the option handlers, so they always act on the most
     * recently shown window.
     */
    private PopupWindow popupWindow;

    /**
     * Every option handler dismisses the popup before it calls selectRatio, so the listener always
     * runs with the popup already closed.
     */
    private void applyOption4(EditorListener listener, View v) {
        popupWindow.dismiss();
        listener.selectRatio(4);
    }

    private void applyOption5(EditorListener listener, View v) {
        popupWindow.dismiss();
        listener.selectRatio(5);

    }

    private void applyOption1(EditorListener listener, View v) {
        popupWindow.dismiss();
        listener.selectRatio(1);

    }

    private void applyOption2(EditorListener listener, View v) {
        popupWindow.dismiss();
        listener.selectRatio(2);
    }

    private void applyOption3(EditorListener listener, View v) {
        popupWindow.dismiss();
        listener.selectRatio(3);
    }

    private void applyOption0(EditorListener listener, View v) {
        popupWindow.dismiss();
        listener.selectRatio(0);
    }

    /**
     * progress picks which option starts checked, and listener receives the number the user taps.
     */
    public void show(Activity activity, View anchor, int progress, final EditorListener listener) {
        View view = LayoutInflater.from(activity).inflate(LayoutIds.modePopup, null);
        view.findViewById(MixedResIds.radioOption4).setOnClickListener(v -> applyOption4(listener, v));
        view.findViewById(MixedResIds.radioOption5).setOnClickListener(v -> applyOption5(listener, v));
        view.findViewById(MixedResIds.radioOption1).setOnClickListener(v -> applyOption1(listener, v));
        view.findViewById(MixedResIds.radioOption2).setOnClickListener(v -> applyOption2(listener, v));
        view.findViewById(MixedResIds.radioOption3).setOnClickListener(v -> applyOption3(listener, v));
        view.findViewById(MixedResIds.radioOption0).setOnClickListener(v -> applyOption0(listener, v));

        RadioGroup group = view.findViewById(MixedResIds.radioGroup);
        // Values 1 to 5 check their own option; every other value falls through to option 0,
        // including 0 itself, negatives and anything above 5.
        if (progress == 4) {
            group.check(MixedResIds.radioOption4);
        } else if (progress == 5) {
            group.check(MixedResIds.radioOption5);
        } else if (progress == 1) {
            group.check(MixedResIds.radioOption1);
        } else if (progress == 2) {
            group.check(MixedResIds.radioOption2);
        } else if (progress == 3) {
            group.check(MixedResIds.radioOption3);
        } else {
            group.check(MixedResIds.radioOption0);
        }
        // The true flag makes the window focusable, so it takes input focus and key events while
        // it is open.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // With outside touches enabled, a transparent background lets a tap outside the popup
        // dismiss it without drawing a visible frame.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // x is a fixed 20 dp from the window's left edge, and y is the anchor's top in window
        // coordinates, so the popup's top lines up with the anchor's top.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, CoreUtils.dpToPixel(20), location[1]);
        popupWindow.setOnDismissListener(this::onDismiss);
        onDismiss();
    }

    public void onDismiss() {


    }
}
