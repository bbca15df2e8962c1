package com.lannovo.uisdk.manager;

import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.alvaza.models.PEImageObject;

/**
 * The picture the editor's player shows now, and whether its preview follows edits in real time.
 */
public class PlayerManager {
    private static PlayerManager instance;

    private PEImageObject image;
    private boolean realTime;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /** The picture about to be shown; it gets its edit state (ImageOb) when it has none. */
    public void initImage(PEImageObject image, boolean realTime) {
        ImageObHelper.getImageOb(image);
        this.image = image;
        this.realTime = realTime;
    }

    public PEImageObject getImage() {
        return image;
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public void release() {
        image = null;
        realTime = false;
    }
}
