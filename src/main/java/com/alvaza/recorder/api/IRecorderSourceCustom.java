package com.alvaza.recorder.api;

/**
 * A camera source opened for a custom (external) recording.
 */
public interface IRecorderSourceCustom {
}
