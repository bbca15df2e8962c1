package com.dalrivio.camera.sticker;

import java.util.List;

/**
 * The answer of a model's fetch: a list, or a failure.
 */
public interface ICallBack {
    void onSuccess(List list);

    void onFailed();
}
