/*
 * Holds only an empty static nested class named Parameters.
 */
package com.alvaza.recorder.api;

public class RecorderAEFragmentCtrl {
    public static class Parameters {
    }
}
