/*
 * Callback with no arguments, passed to EditorController.animateTo to signal completion.
 */
package com.lannovo.uisdk.callback;

public interface CompleteListener {
    void onComplete();
}
