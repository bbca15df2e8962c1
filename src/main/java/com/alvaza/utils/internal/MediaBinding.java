package com.alvaza.utils.internal;

public class MediaBinding {
    public static class MediaBindingResult {
        public java.lang.Object getBoundImage() {
            return null;
        }
        public boolean isBound() {
            return false;
        }
    }
}
