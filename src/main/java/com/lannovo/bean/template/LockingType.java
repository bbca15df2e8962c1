package com.lannovo.bean.template;

/**
 * What a template slot takes: anything (LockingNone), only a picture, only a video, or nothing
 * (Locking: the slot is fixed). Templates store the ordinal, so the order stays.
 */
public enum LockingType {
    LockingNone, LockingImage, LockingVideo, Locking
}
