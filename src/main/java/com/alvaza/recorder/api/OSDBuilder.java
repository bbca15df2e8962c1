/*
 * An empty class with no fields or methods.
 */
package com.alvaza.recorder.api;

public class OSDBuilder {
}
