package com.lannovo.uisdk.bean;

import com.alvaza.models.PEImageObject;

/** A frame (border) placed on the image: the engine object that draws it and the id of its sort. */
public class FrameInfo {
    private final PEImageObject mPEImageObject;
    private final String mSortId;

    public FrameInfo(PEImageObject peImageObject, String sortId) {
        mPEImageObject = peImageObject;
        mSortId = sortId;
    }

    public PEImageObject getPEImageObject() {
        return mPEImageObject;
    }

    public String getSortId() {
        return mSortId;
    }

    /** The frame picture's aspect, width / height. */
    public float getAsp() {
        return mPEImageObject.getWidth() * 1f / mPEImageObject.getHeight();
    }
}
