// Stand-in for MNN-Kit (not served here): the answer of an asynchronous instance creation.
package com.alibaba.android.mnnkit.intf;

public interface InstanceCreatedListener<T> {
    void onSucceeded(T instance);

    void onFailed(int errorCode, Error error);
}
