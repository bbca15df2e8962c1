// Stand-in for MNN-Kit (not served here): how the input picture is flipped before detection.
package com.alibaba.android.mnnkit.entity;

public enum MNNFlipType {
    FLIP_NONE,
    FLIP_X,
    FLIP_Y,
    FLIP_XY
}
