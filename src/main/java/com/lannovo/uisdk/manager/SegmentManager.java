/*
 * Provides the single process-wide BaseManager and sets up its segmentation processor. getInstance
 * uses double-checked locking on a volatile field. initialize builds the processor, but it marks
 * the manager initialized only when both the model name and the assets folder are non-null.
 */
package com.lannovo.uisdk.manager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lannovo.uisdk.manager.segmentation.SegmentProcessorImpl;

public class SegmentManager extends BaseManager {

    @SuppressLint("StaticFieldLeak")
    private volatile static SegmentManager INSTANCE;

    private SegmentManager() {

    }

    public static SegmentManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SegmentManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SegmentManager();
                }
            }
        }
        return INSTANCE;
    }

    public void initialize(Context context, String modelName, String assetsFolder) {
        if (context == null) {
            return;
        }
        if (!initialized) {
            // While the manager is not initialized, every call creates a fresh processor and drops
            // the previous one; with a null name or folder it stays uninitialized.
            processor = new SegmentProcessorImpl();
            if (modelName != null && assetsFolder != null) {
                processor.init(1, modelName, assetsFolder);
                initialized = true;
            }
        }
    }
}
