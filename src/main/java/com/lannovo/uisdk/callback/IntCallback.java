package com.lannovo.uisdk.callback;

/**
 * Callback that receives one int; PrioritizedTask passes it its sequence number.
 */
public interface IntCallback {
    void onSelected(int value);
}
