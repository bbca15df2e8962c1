package com.lannovo.uisdk.fragment.revoke;

/**
 * The steps of a RevokePanel: undo, redo, back to the original, and the compare button (held:
 * the original, released: the latest step).
 */
public interface RevokeListener {
    void undo();

    void redo();

    void resetToOriginal();

    void restoreBaseCopy();

    void showLatestStep();
}
