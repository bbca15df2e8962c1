package com.lannovo.uisdk.fragment.callback;

/**
 * A host told when a panel's change is kept (onSure) or dropped (onCancel).
 */
public interface IFragmentMenuCallBack {
    void onSure();

    void onCancel();
}
