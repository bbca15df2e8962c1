/*
 * An EffectRegistry.EffectGenerator with no members of its own, made through the default
 * constructor.
 */
package com.alvaza.utils.internal;

public class HeartbeatEffectGenerator implements EffectRegistry.EffectGenerator {
}
