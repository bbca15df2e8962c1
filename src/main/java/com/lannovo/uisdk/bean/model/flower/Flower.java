package com.lannovo.uisdk.bean.model.flower;

/**
 * A flower (decorative text) style: its resource (the file on the server, also its id), its cover,
 * and its local folder once on the device. The "none" entry shows a drawable instead of a cover.
 */
public class Flower {
    private String mId;
    private String mResourceId;
    private String mCover;
    private int mDrawable;
    private String mLocalPath;

    public Flower(String resourceId, String cover) {
        mId = resourceId;
        mResourceId = resourceId;
        mCover = cover;
    }

    /** The list's "none" entry. */
    public Flower(int drawable) {
        mDrawable = drawable;
    }

    public Flower copy() {
        Flower flower = new Flower(mResourceId, mCover);
        flower.mId = mId;
        flower.mDrawable = mDrawable;
        flower.mLocalPath = mLocalPath;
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

    public String getCover() {
        return mCover;
    }

    public int getDrawable() {
        return mDrawable;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }
}
