/*
 * Callback that receives a single boolean value when something is toggled.
 */
package com.lannovo.uisdk.callback;

public interface BooleanCallback {
    void onToggle(boolean value);
}
