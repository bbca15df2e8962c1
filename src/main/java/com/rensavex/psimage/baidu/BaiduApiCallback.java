/*
 * Generic callback with two methods: onSuccess with a typed result, and onFail with a message.
 */
package com.rensavex.psimage.baidu;

public interface BaiduApiCallback<T> {

    void onSuccess(T result);

    void onFail(String errMsg);
}
