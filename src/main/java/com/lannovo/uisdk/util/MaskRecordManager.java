/*
 * Stores a list of mask name and folder records in PreferenceStore under the key maskList and
 * looks them up by name. saveMaskRecords keeps only masks whose local folder exists, and
 * loadMaskRecords returns an empty list when nothing is stored. getAppContext returns null until
 * init has run, and the record methods do not use the context.
 */
package com.lannovo.uisdk.util;

import android.content.Context;

import app.media.PreferenceStore;

import com.lannovo.uisdk.bean.MaskItem;
import com.lannovo.uisdk.bean.record.RecordBean;
import com.lannovo.uisdk.bean.record.RecordList;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class MaskRecordManager {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Linear scan that returns the first record whose name equals target; a null target matches
     * nothing.
     */
    public static RecordBean findMaskByName(String target) {
        List<RecordBean> records = loadMaskRecords();
        if (records == null) return null;
        for (int i = 0, size = records.size(); i < size; i++) {
            RecordBean record = records.get(i);
            if (record.getName().equals(target))
                return record;
        }
        return null;
    }

    public static List<RecordBean> loadMaskRecords() {
        RecordList recordList = PreferenceStore.getParcelable("maskList", RecordList.class);
        return recordList != null ? recordList.getlist() : new ArrayList<>();
    }

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so this static field does
        // not hold an Activity alive.
        appContext = context.getApplicationContext();
    }

    public static void saveMaskRecords(List<MaskItem> maskItems) {
        if (maskItems == null)
            return;
        List<RecordBean> records = new ArrayList<>();
        for (MaskItem item : maskItems) {
            String folderPath = item.getLocalpath();
            if (!FileUtils.isExist(folderPath))
                continue;
            RecordBean record = new RecordBean(item.getName(), folderPath);
            records.add(record);
        }
        // When no mask passes the existence check, the stored list is left as it was instead of
        // being cleared.
        if (records.size() > 0) {
            RecordList recordList = new RecordList(records);
            PreferenceStore.putParcelable("maskList", recordList);
        }
    }
}
