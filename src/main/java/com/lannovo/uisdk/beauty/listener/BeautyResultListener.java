package com.lannovo.uisdk.beauty.listener;

/**
 * Told the path of a picture once its beauty settings have been applied and saved.
 */
public interface BeautyResultListener {
    void onResult(String outPath);
}
