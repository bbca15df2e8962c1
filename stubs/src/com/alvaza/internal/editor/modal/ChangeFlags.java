// Stand-in (not the real engine): the change mask the native object keeps so it knows which of its parts to rebuild.
package com.alvaza.internal.editor.modal;

public class ChangeFlags {
    private long mask;

    public void post(long flags) {
        mask |= flags;
    }

    public void post(int flags) {
        mask |= flags;
    }

    public void markDirty(long flags) {
        mask |= flags;
    }

    public void mark(long flags) {
        mask |= flags;
    }

    public void addFlags(long flags) {
        mask |= flags;
    }

    public boolean hasFlag(int flags) {
        return (mask & flags) != 0;
    }

    public void init() {
        mask = 0;
    }

    public void reset() {
        mask = 0;
    }
}
