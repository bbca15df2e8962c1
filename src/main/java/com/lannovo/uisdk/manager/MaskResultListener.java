/*
 * Reports whether a generated segmentation mask was non-null and valid.
 */
package com.lannovo.uisdk.manager;

public interface MaskResultListener {
    /**
     * 遮罩为null或无效时为false
     */
    void onMaskResult(boolean result);
}
