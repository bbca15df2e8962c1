package com.lannovo.uisdk.bean.model;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

/**
 * One picture layer of an edit: the picture, its background picture, its opacity and whether it
 * is hidden. The pictures are kept as objects while editing and as paths in a saved draft
 * (restoreData builds the objects again).
 */
public class CollageInfo {
    private static int sNextId = 1;

    private int id;
    public String identifier;
    public int groupId;
    private float alpha = 1f;
    private boolean hide;
    private String mediaPath;
    private String bgPath;
    private transient PEImageObject imageObject;
    private transient PEImageObject bg;

    public CollageInfo(PEImageObject imageObject) {
        id = sNextId++;
        identifier = Integer.toString(id);
        setMedia(imageObject);
    }

    public int getId() {
        return id;
    }

    public PEImageObject getImageObject() {
        return imageObject;
    }

    public void setMedia(PEImageObject media) {
        imageObject = media;
        mediaPath = media != null ? media.getMediaPath() : null;
    }

    public PEImageObject getBG() {
        return bg;
    }

    public void setBG(PEImageObject bg) {
        this.bg = bg;
        bgPath = bg != null ? bg.getMediaPath() : null;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (imageObject != null) {
            imageObject.setAlpha(alpha);
        }
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    /** Builds the picture objects again from the saved paths (after a draft is read back). */
    public void restoreData() throws InvalidArgumentException {
        if (imageObject == null && mediaPath != null) {
            imageObject = new PEImageObject(mediaPath);
            imageObject.setAlpha(alpha);
        }
        if (bg == null && bgPath != null) {
            bg = new PEImageObject(bgPath);
        }
    }

    public CollageInfo copy() {
        CollageInfo info = new CollageInfo(imageObject != null ? imageObject.copy() : null);
        info.id = id;
        info.identifier = identifier;
        info.groupId = groupId;
        info.alpha = alpha;
        info.hide = hide;
        info.mediaPath = mediaPath;
        info.setBG(bg != null ? bg.copy() : null);
        info.bgPath = bgPath;
        return info;
    }
}
