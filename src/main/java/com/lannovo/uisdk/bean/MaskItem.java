package com.lannovo.uisdk.bean;

import com.lannovo.uisdk.fragment.mask.BaseMaskView;

/**
 * A mask shape of the mask panel's list: its name, its cover (a url, or a drawable for the
 * "none" entry), and, once its file is kept, the engine's mask id and the file's path. The render
 * draws and edits the shape over the picture.
 */
public class MaskItem {
    private final String name;
    private String cover;
    private int iconRes;
    private int maskId;
    private String localpath;
    private BaseMaskView maskRender;

    public MaskItem(String name, String file, String cover) {
        this.name = name;
        this.cover = cover;
    }

    public MaskItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    /** The cover's url; null for an entry with a drawable. */
    public String getCover() {
        return cover;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getMaskId() {
        return maskId;
    }

    public void setMaskId(int maskId) {
        this.maskId = maskId;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public BaseMaskView getMaskRender() {
        return maskRender;
    }

    public void setMaskRender(BaseMaskView maskRender) {
        this.maskRender = maskRender;
    }
}
