package com.lannovo.api;

import com.lannovo.uisdk.bean.image.IImage;
import com.lannovo.uisdk.edit.DraftManager;

/**
 * The image SDK's view of the edit in progress: the short image (the draft the editor has open),
 * which a template is made from.
 */
public class PEAPI {
    private static final PEAPI instance = new PEAPI();

    private PEAPI() {
    }

    public static PEAPI getInstance() {
        return instance;
    }

    /** The draft the editor has open, null when none is. */
    public IImage getShortImageInfo() {
        return DraftManager.getInstance().getVirtualIImageInfo();
    }
}
