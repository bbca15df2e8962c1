// Stand-in (not the real engine): M, a visual or media object of the native renderer; its data lives in the Media property bag.
package com.alvaza.internal.editor.modal;

public abstract class M extends Media {
    public M() {
    }

    public M(M other) {
        super(other);
    }

    public M copy(boolean listener) {
        return (M) copy();
    }
}
