/*
 * Every method has an empty default body, so an implementer overrides only the events it handles.
 * Five of the methods pass a result code with a text.
 */
package com.alvaza.recorder.api;

/**
 * Recording events: preparation, camera events, record begin/end/failure and status.
 */
public interface IRecorderCallBack {
    default void onPrepared(int result, String info) {
    }

    default void onCamera(int eventType, String info) {
    }

    default void onPermissionFailed(int result, String info) {
    }

    default void onRecordBegin(int result, String info) {
    }

    default void onRecordEnd(int result, String info) {
    }

    default void onRecordFailed(int result, String info) {
    }

    default void onGetRecordStatus(int position, int progress, int result) {
    }
}
