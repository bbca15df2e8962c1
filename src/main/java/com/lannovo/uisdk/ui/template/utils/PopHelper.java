/*
 * Shows two small popups anchored beside a view. One picks a locking type (none, image or video)
 * for a replaceable media item, and the other offers a single button that cancels a group. Each
 * popup dims the activity window to 0.6 alpha while shown and sets it back to 1 on dismiss. Each
 * is placed by calculatePopWindowPos and then shifted 20 pixels right and 20 dp up. The chosen
 * action goes to a callback along with the index the caller supplied, passed through unchanged.
 */
package com.lannovo.uisdk.ui.template.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.lannovo.bean.template.LockingType;
import com.lannovo.template.R;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.alvaza.base.lib.utils.CoreUtils;

public class PopHelper {
    public interface Callback {
        void setType(LockingType lockingType, int index);
    }

    public interface GroupCallback {
        void cancelGroup(int index);
    }


    public static void showPop(Activity activity, ReplaceMedia mMedia, View view, Callback callback, int index) {

        View inflate = LayoutInflater.from(activity).inflate(R.layout.lannovo_track_popup_limit, null);
        final PopupWindow popup = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setClippingEnabled(false);
        final RadioButton rb_none = inflate.findViewById(R.id.rb_none);
        final RadioButton rb_picture = inflate.findViewById(R.id.rb_picture);
        final RadioButton rb_video = inflate.findViewById(R.id.rb_video);

        // Preselects the button for the current type. Any other value, including LockingNone,
        // checks rb_none.
        if (mMedia.getLockingType() == LockingType.LockingImage) {
            rb_picture.setChecked(true);
        } else if (mMedia.getLockingType() == LockingType.LockingVideo) {
            rb_video.setChecked(true);
        } else {
            rb_none.setChecked(true);
        }

        // Listeners are attached after the preselection, so setting the initial check does not
        // fire the callback. A checked RadioButton does not uncheck on a tap, so tapping the
        // current option changes nothing and the popup stays open.
        rb_none.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Dismissing first also runs the dismiss listener, which restores the window alpha
                // before the callback runs.
                popup.dismiss();
                callback.setType(LockingType.LockingNone, index);
            }
        });
        rb_picture.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                popup.dismiss();
                callback.setType(LockingType.LockingImage, index);
            }
        });
        rb_video.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                popup.dismiss();
                callback.setType(LockingType.LockingVideo, index);
            }
        });
        popup.setAnimationStyle(R.style.lannovo_popup);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = activity.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // This dims the whole activity window, not only the area behind the popup.
        windowParams.alpha = 0.6f;
        window.setAttributes(windowParams);
        // Each way the popup closes, whether by an option, an outside tap or back, sets alpha back
        // to 1.
        popup.setOnDismissListener(() -> {
            Window window1 = activity.getWindow();
            WindowManager.LayoutParams windowParams1 = window1.getAttributes();
            windowParams1.alpha = 1f;
            window1.setAttributes(windowParams1);
        });
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        int[] pos = calculatePopWindowPos(view, inflate);
        // Horizontal nudge is 20 raw pixels, while the upward nudge is 20 dp converted to pixels.
        pos[0] += 20;
        pos[1] += -CoreUtils.dip2px(activity, 20);
        // With TOP | START gravity, the two values act as offsets from the top-left of the window
        // the anchor belongs to.
        popup.showAtLocation(view, Gravity.TOP | Gravity.START, pos[0], pos[1]);
    }

    /**
     * 组
     *
     * @param activity
     */
    public static void showGroupPop(Activity activity, View view, GroupCallback callback, int index) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.lannovo_track_popup_group, null);
        final PopupWindow popup = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setClippingEnabled(false);

        // The group is cancelled before the popup closes, so the callback runs while the window is
        // still dimmed.
        inflate.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            callback.cancelGroup(index);
            popup.dismiss();
        });
        popup.setAnimationStyle(R.style.lannovo_popup);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = activity.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.alpha = 0.6f;
        window.setAttributes(windowParams);
        popup.setOnDismissListener(() -> {
            Window window12 = activity.getWindow();
            WindowManager.LayoutParams windowParams1 = window12.getAttributes();
            windowParams1.alpha = 1f;
            window12.setAttributes(windowParams1);
        });
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        int[] pos = calculatePopWindowPos(view, inflate);
        pos[0] += 20;
        pos[1] += -CoreUtils.dip2px(activity, 20);
        popup.showAtLocation(view, Gravity.TOP | Gravity.START, pos[0], pos[1]);
    }

    /**
     * Measures the content at its natural size, then opens to the left or upward when it would not
     * fit. Example: screen 1080 wide, anchor x 900, popup 300 wide gives 180 < 300, so x = 600.
     * Screen 1920 high, anchor y 1700 and 100 high, popup 200 high gives 120 < 200, so y = 1500,
     * ending at the anchor's top.
     */
    private static int[] calculatePopWindowPos(View anchorView, View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        final int screenHeight = CoreUtils.getMetrics().heightPixels;
        final int screenWidth = CoreUtils.getMetrics().widthPixels;
        // 计算contentView的高宽
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 空间不足时向左、向上弹出显示
        final boolean isNeedShowUp = (screenWidth - anchorLoc[0] < windowWidth);
        if (isNeedShowUp) {
            windowPos[0] = anchorLoc[0] - windowWidth;
        } else {
            windowPos[0] = anchorLoc[0];
        }
        final boolean isNeedShowDown = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowDown) {
            windowPos[1] = anchorLoc[1] - windowHeight;
        } else {
            // When there is room below, the popup's top lines up with the anchor's top, so it
            // overlaps the anchor rather than sitting under it.
            windowPos[1] = anchorLoc[1];
        }
        return windowPos;
    }
}
