package com.alvaza.models;

public class VisualCustomFilter {
    public com.alvaza.internal.editor.modal.ExtraFilter getFilterInternl() {
        return null;
    }
}
