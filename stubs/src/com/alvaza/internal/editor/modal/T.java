// Stand-in (not the real engine): T, a clip/transition object of the native renderer.
package com.alvaza.internal.editor.modal;

public abstract class T extends M {
}
