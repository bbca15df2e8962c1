/*
 * Binds four buttons from a layout to a RevokeListener: undo is wired to btnChildRevoke, redo to
 * btnChildUndo, and reset forwards its clicks. The compare button reports press and release, so
 * the listener shows the base copy only while it is held. Reset and compare can be hidden. Every
 * button starts disabled, and one setter per button turns it on or off.
 */
package com.lannovo.uisdk.fragment.revoke;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lannovo.uisdk.R;

/**
 * The undo / redo / reset / compare buttons in a layout (btnChildRevoke, btnChildUndo,
 * btnChildReset, btnChildDiff), wired to a RevokeListener; all start disabled.
 */
public class RevokePanel {
    private final View undoButton;
    private final View redoButton;
    private final View resetButton;
    private final View compareButton;

    @SuppressLint("ClickableViewAccessibility")
    public RevokePanel(ViewGroup root, boolean showReset, boolean showCompare, RevokeListener listener) {
        undoButton = root.findViewById(R.id.btnChildRevoke);
        redoButton = root.findViewById(R.id.btnChildUndo);
        resetButton = root.findViewById(R.id.btnChildReset);
        compareButton = root.findViewById(R.id.btnChildDiff);
        undoButton.setOnClickListener(v -> listener.undo());
        redoButton.setOnClickListener(v -> listener.redo());
        // GONE takes the button out of the layout, but it stays wired and disabled.
        resetButton.setVisibility(showReset ? View.VISIBLE : View.GONE);
        resetButton.setOnClickListener(v -> listener.resetToOriginal());
        compareButton.setVisibility(showCompare ? View.VISIBLE : View.GONE);
        // A touch listener rather than a click: down shows the base copy, and up or cancel returns
        // to the latest step, so an interrupted press doesn't leave the original showing.
        compareButton.setOnTouchListener((v, event) -> {
            // When disabled, false leaves the touch unconsumed and fires neither callback.
            if (!v.isEnabled()) {
                return false;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                listener.restoreBaseCopy();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.showLatestStep();
            }
            return true;
        });
        setUndoEnabled(false);
        setRedoEnabled(false);
        setResetEnabled(false);
        setCompareEnabled(false);
    }

    public void setUndoEnabled(boolean enabled) {
        undoButton.setEnabled(enabled);
    }

    public void setRedoEnabled(boolean enabled) {
        redoButton.setEnabled(enabled);
    }

    public void setResetEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }

    public void setCompareEnabled(boolean enabled) {
        compareButton.setEnabled(enabled);
    }
}
