package com.lannovo.uisdk.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.lannovo.uisdk.bean.MOInfo;

import java.util.List;

/**
 * View lookup and short messages for the editor's views and dialogs.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, @IdRes int id) {
        return (T) root.findViewById(id);
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int resId) {
        showText(context, context.getString(resId));
    }

    public static void showMessage(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /** The key a cache file is named by when its caller has none. */
    public static String getDefaultKey() {
        return "default";
    }

    private static final java.util.concurrent.atomic.AtomicInteger sNextId = new java.util.concurrent.atomic.AtomicInteger(1);

    /** A new id for an element on the image (sticker, doodle, scene), unique while the app runs. */
    public static int generateId() {
        return sNextId.getAndIncrement();
    }

    /** The id of a downloaded material: the same for the same address. */
    public static int getMId(String url) {
        return url == null ? 0 : url.hashCode();
    }

    /** A new identifier, unique everywhere (a random UUID). */
    public static String getUuid() {
        return java.util.UUID.randomUUID().toString();
    }

    /** A new file name (no extension), unique while the app runs. */
    public static String generateName() {
        return System.currentTimeMillis() + "_" + generateId();
    }

    /** Template times are seconds; elements keep milliseconds. */
    public static int secondsToMs(float seconds) {
        return Math.round(seconds * 1000);
    }

    public static float msToSeconds(int ms) {
        return ms / 1000f;
    }

    public static float toSeconds(int ms) {
        return msToSeconds(ms);
    }

    /** A duration of the given seconds, in milliseconds. */
    public static int getDuration(int seconds) {
        return seconds * 1000;
    }

    /** The index of the mosaic region with that id, -1 when none has it. */
    public static int indexOfId(List<MOInfo> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** The first mosaic region shown at pos (ms), other than the one at index exclude; null when none. */
    public static MOInfo findAt(List<MOInfo> list, int pos, int exclude) {
        for (int i = 0; i < list.size(); i++) {
            MOInfo info = list.get(i);
            if (i != exclude && secondsToMs(info.getObject().getTimelineStart()) <= pos
                    && pos <= secondsToMs(info.getObject().getTimelineEnd())) {
                return info;
            }
        }
        return null;
    }
}
