/*
 * Callbacks for resetting, undoing and redoing edits, and for bracketing diffs.
 */
package com.lannovo.uisdk.fragment.child;

public interface IRevokeListener {
    void onReset(); //重置

    void onRevoke(); //撤销

    void onRedo();  //重做

    void onDiffBegin();

    void onDiffEnd();
}
