/*
 * Declares EffectRegistry.EffectGenerator and has no fields or methods of its own.
 */
package com.alvaza.utils.internal;

public class AwakenEffectGenerator implements EffectRegistry.EffectGenerator {
}
