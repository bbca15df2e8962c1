package com.alvaza.base.downfile.utils;

/**
 * Download progress and outcome of one task, by task id.
 */
public interface IDownFileListener {
    void onProgress(long taskId, int progress);

    void Canceled(long taskId);

    void Finished(long taskId, String localPath);
}
