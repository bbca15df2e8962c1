/*
 * Holds only the empty nested interface CoreControlled, which has no methods.
 */
package com.alvaza.recorder;

public class RecorderCoreControl {
    public static interface CoreControlled {
    }
}
