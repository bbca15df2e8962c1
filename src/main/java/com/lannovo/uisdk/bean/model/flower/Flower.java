package com.lannovo.uisdk.bean.model.flower;

/** A flower (decorative text) style: its resource id, id and local folder. */
public class Flower {
    private String mId;
    private String mResourceId;
    private String mLocalPath;

    public Flower(String resourceId, String localPath) {
        mResourceId = resourceId;
        mLocalPath = localPath;
    }

    public Flower copy() {
        Flower flower = new Flower(mResourceId, mLocalPath);
        flower.mId = mId;
        return flower;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }
}
