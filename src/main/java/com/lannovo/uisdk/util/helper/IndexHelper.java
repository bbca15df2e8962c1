package com.lannovo.uisdk.util.helper;

import android.text.TextUtils;

import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.bean.model.BorderStyleInfo;

import java.util.List;

/** Where a material stands in its list; -1 when it isn't there. */
public class IndexHelper {

    /** The index of the frame downloaded to that path. */
    public static int indexOfPath(List<BorderStyleInfo> list, String path) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getLocalpath(), path)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfSort(List<SortBean> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getId(), id)) {
                return i;
            }
        }
        return -1;
    }
}
