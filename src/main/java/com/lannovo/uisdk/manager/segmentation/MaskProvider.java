package com.lannovo.uisdk.manager.segmentation;

/**
 * Hands a draw listener the manager's current processor (null once the manager is released).
 */
public interface MaskProvider {

    SegmentProcessor getProcessor();
}
