package com.lannovo.uisdk.bean.model;

/** Background of a picture-in-picture layer, kept as the tag of its engine object: a picture path or, when empty, a color. */
public class PipBgParam {
    private final String mPath;
    private final int mColor;

    public PipBgParam(String path, int color) {
        mPath = path;
        mColor = color;
    }

    public String getPath() {
        return mPath;
    }

    public int getColor() {
        return mColor;
    }

    public PipBgParam copy() {
        return new PipBgParam(mPath, mColor);
    }
}
