package com.lannovo.uisdk.manager.segmentation;

/**
 * Told whether a segmentation gave a valid mask.
 */
public interface SegmentCallback {

    void onResult(boolean success);
}
