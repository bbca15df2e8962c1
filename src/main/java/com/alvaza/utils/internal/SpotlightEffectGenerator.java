/*
 * Effect generator for the registry that adds no members of its own.
 */
package com.alvaza.utils.internal;

public class SpotlightEffectGenerator implements EffectRegistry.EffectGenerator {
}
