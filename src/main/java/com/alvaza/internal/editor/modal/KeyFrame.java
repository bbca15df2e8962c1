/*
 * An empty class with no fields, constructors of its own or methods.
 */
package com.alvaza.internal.editor.modal;

public class KeyFrame {
}
