package com.alvaza.base.downfile.utils;

/**
 * A download listener that also hears failures (for example no network).
 */
public interface IDownListener extends IDownFileListener {
    void onFailed(long taskId, int code);
}
