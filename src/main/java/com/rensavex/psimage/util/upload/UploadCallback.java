package com.rensavex.psimage.util.upload;

/** The end of an upload: the result, or null when it failed. */
public interface UploadCallback<T> {
    void onResult(T result);
}
