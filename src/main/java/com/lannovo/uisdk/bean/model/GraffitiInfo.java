package com.lannovo.uisdk.bean.model;

import com.alvaza.models.caption.CaptionLiteObject;

/** A graffiti layer on the image: the picture of its strokes and the engine object that shows it. */
public class GraffitiInfo {
    private String path;
    private CaptionLiteObject liteObject;
    private float alpha = 1f;

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Makes the engine object for the picture at the path, over the whole image until placed. */
    public void createObject() {
        liteObject = new CaptionLiteObject(path, new android.graphics.RectF(0, 0, 1, 1));
    }

    public CaptionLiteObject getLiteObject() {
        return liteObject;
    }
}
