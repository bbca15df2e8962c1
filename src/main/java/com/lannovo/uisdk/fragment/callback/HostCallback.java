package com.lannovo.uisdk.fragment.callback;

/**
 * The editor's side of a panel: the panel is done, keeping (onSure) or dropping (onCancel) its
 * change.
 */
public interface HostCallback {
    void onSure();

    void onCancel();
}
