/*
 * Generic callback with three methods: onDrawing, onSuccess (result plus zip URL) and onFail (code
 * plus message).
 */
package com.rensavex.psimage.baidu;

public interface BaiduAIApiCallback<T> {

    void onDrawing();

    void onSuccess(T result, String resultZipUrl);

    void onFail(String code, String errMsg);

}
