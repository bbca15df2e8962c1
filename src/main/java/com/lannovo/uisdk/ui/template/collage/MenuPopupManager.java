/*
 * Lazily creates one shared manager that holds at most one menu PopupWindow at a time. showMenu
 * first dismisses any popup already shown, then inflates the menu and wires three buttons, each
 * calling the listener and then dismissing. It places the popup above the anchor using
 * computeOffset. The popupWindow field is the only shared state: the button handlers, the dismiss
 * listener and dismissIfShowing all clear it.
 */
package com.lannovo.uisdk.ui.template.collage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.res.ResourceIdsTriple;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * singleton for showing / dismissing the menu popup
 */
public class MenuPopupManager {

    // -------------- singleton --------------
    private static volatile MenuPopupManager instance;

    // -------------- callback -------------
    public interface MenuActionListener {
        void onCrop();
        void onReplace();
        void onDefault();
    }

    // -------------- private --------------
    private PopupWindow popupWindow;
    // centred above the anchor, kept 20px inside the screen edges
    private int[] computeOffset(View anchor, View contentView) {
        int[] res = new int[2];
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int vWidth = anchor.getWidth();
        int vHeight = anchor.getHeight();
        DisplayMetrics dm = CoreUtils.getMetrics();
        // Measuring with UNSPECIFIED gives the content's natural size before it is shown, which
        // the placement below needs.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = contentView.getMeasuredHeight();
        int width = contentView.getMeasuredWidth();

        // The anchor's centre is closer to the left edge than half the popup width. Example:
        // anchor x 10, width 40, centre 30, popup width 200, half 100; 30 < 100, so x = 20.
        if (location[0] + vWidth / 2 < width / 2) {
            res[0] = 20;//x
        } else if (dm.widthPixels - location[0] - vWidth / 2 < width / 2) {
            // Example: screen 1080, anchor x 1000, width 60, centre 1030; 1080 - 1030 = 50 < 100,
            // so x = 1080 - 200 - 20 = 860.
            res[0] = dm.widthPixels - width - 20;//x
        } else {
            res[0] = location[0] + vWidth / 2 - width / 2;
        }
        // Puts the popup's bottom half an anchor height above the anchor's top. Example: top 500,
        // popup height 120, anchor height 80 gives y = 500 - 120 - 40 = 340.
        res[1] = location[1] - height - vHeight / 2;
        return res;
    }

    // -------------- public api --------------
    private MenuPopupManager() {}

    public static MenuPopupManager getInstance() {
        if (instance == null) {
            synchronized (MenuPopupManager.class) {
                // Checked again inside the lock so two threads that both passed the first check
                // still create one instance.
                if (instance == null) {
                    instance = new MenuPopupManager();
                }
            }
        }
        return instance;
    }

    /**
     * show the popup above the given anchor, replacing any popup already shown
     */
    public void showMenu(Context context, View anchor, boolean isMirror, MenuActionListener listener) {
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Returns only after the old popup is closed, so a null anchor still clears the previous
        // menu.
        if (anchor == null) return;

        View contentView = LayoutInflater.from(context).inflate(LayoutIds.popupCollageMenu, null);
        popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        contentView.findViewById(IdRes.btnDefault).setOnClickListener(v -> {
            // The listener runs before the popup is dismissed.
            listener.onDefault();
            popupWindow.dismiss();
            popupWindow = null;
        });
        contentView.findViewById(IdRes.btnReplace).setOnClickListener(v -> {
            listener.onReplace();
            popupWindow.dismiss();
            popupWindow = null;
        });
        contentView.findViewById(IdRes.btnCrop).setEnabled(true);
        contentView.findViewById(IdRes.btnCrop).setOnClickListener(v -> {
            listener.onCrop();
            popupWindow.dismiss();
            popupWindow = null;
        });

        popupWindow.setAnimationStyle(ResourceIdsTriple.popupAnimation);
        // A background is set so that, with outside touch and focus on, a tap outside or back
        // press dismisses the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        final PopupWindow shown = popupWindow;
        popupWindow.setOnDismissListener(() -> {
            // Clears the field only if it still holds this popup, so dismissing an old one never
            // drops a newer popup.
            if (popupWindow == shown) popupWindow = null;
        });

        int[] location = computeOffset(anchor, contentView);
        // Lifts the popup a further 6dp above the computed spot.
        location[1] -= CoreUtils.dip2px(context, 6);

        // With TOP | START, the x and y offsets are measured from the screen's top-left.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0], location[1]);
    }

    /**
     * dismiss if showing
     *
     * @return true if dismissed
     */
    public boolean dismissIfShowing() {
        // Returns false when there is no popup or it is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return false;
    }
}
