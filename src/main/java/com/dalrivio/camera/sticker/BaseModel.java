package com.dalrivio.camera.sticker;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the models that fetch on a pool thread: results go back to the callback through a
 * main-thread handler, and none once the model is recycled.
 */
public abstract class BaseModel {
    protected ICallBack mCallBack;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected volatile boolean isRecycled = false;

    public BaseModel(ICallBack callBack) {
        this.mCallBack = callBack;
    }
}
