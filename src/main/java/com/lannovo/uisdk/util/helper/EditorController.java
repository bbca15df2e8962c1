package com.lannovo.uisdk.util.helper;

import android.text.TextUtils;

import com.lannovo.uisdk.bean.model.ItemBean;

import java.util.List;

/**
 * Finds the editor's current material in a list of items.
 */
public class EditorController {

    /** The position of the item whose downloaded copy is at path; -1 when none is, or path is empty. */
    public static int indexOf(List<ItemBean> items, String path) {
        if (items == null || TextUtils.isEmpty(path)) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (path.equals(items.get(i).getLocalPath())) {
                return i;
            }
        }
        return -1;
    }
}
