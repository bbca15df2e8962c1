package com.lannovo.uisdk.beauty.listener;

/**
 * Told how many faces the analyzer found in a picture.
 */
public interface FaceResultListener {
    void onResult(int nums);
}
