package com.lannovo.uisdk.bean;

import com.alvaza.models.PEImageObject;

/** A frame (border) placed on the image: the engine object that draws it and its network resource id. */
public class FrameInfo {
    private final PEImageObject mPEImageObject;
    private final String mResourceId;

    public FrameInfo(PEImageObject peImageObject, String resourceId) {
        mPEImageObject = peImageObject;
        mResourceId = resourceId;
    }

    public PEImageObject getPEImageObject() {
        return mPEImageObject;
    }

    public String getResourceId() {
        return mResourceId;
    }
}
