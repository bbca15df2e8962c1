/*
 * Declares only an empty nested class, STATIC, with no fields or methods.
 */
package com.alvaza.internal.editor.modal;

public class AnimationType {
    public static class STATIC {
    }
}
