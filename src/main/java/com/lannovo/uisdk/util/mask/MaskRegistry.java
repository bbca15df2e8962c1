package com.lannovo.uisdk.util.mask;

import com.alvaza.AlvaZaHelper;
import com.lannovo.uisdk.bean.record.RecordBean;
import com.lannovo.uisdk.util.MaskRecordManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's ids of the kept masks (MaskRecordManager), each registered once from its folder.
 */
public class MaskRegistry {
    private static final MaskRegistry INSTANCE = new MaskRegistry();
    private final Map<String, Integer> ids = new HashMap<>();

    public static MaskRegistry getInstance() {
        return INSTANCE;
    }

    /** The id of the mask of this name; 0 when it is not kept or can't be registered. */
    public synchronized int getMaskId(String name) {
        Integer id = ids.get(name);
        if (id != null) {
            return id;
        }
        RecordBean record = MaskRecordManager.findMaskByName(name);
        if (record == null) {
            return 0;
        }
        int maskId = AlvaZaHelper.registerMask(record.getPath());
        if (maskId <= 0) {
            return 0;
        }
        ids.put(name, maskId);
        return maskId;
    }
}
