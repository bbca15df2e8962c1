package com.lannovo.uisdk.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout helpers of the editor's menus.
 */
public class Utils {

    /**
     * Lays the menu's buttons out side by side in the screen's width less the sure button's: each
     * gets an equal share, at least 60dp (the row scrolls when they don't fit).
     */
    public static void intChildLayoutParam(ViewGroup group, View sure) {
        float density = group.getResources().getDisplayMetrics().density;
        int width = group.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams sureParams = sure.getLayoutParams();
        width -= sureParams != null && sureParams.width > 0 ? sureParams.width : (int) (50 * density);
        int visible = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() != View.GONE) {
                visible++;
            }
        }
        if (visible == 0) {
            return;
        }
        int itemWidth = Math.max(width / visible, (int) (60 * density));
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params != null) {
                params.width = itemWidth;
                child.setLayoutParams(params);
            }
        }
    }
}
