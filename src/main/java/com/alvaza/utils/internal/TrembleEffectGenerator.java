/*
 * Effect generator for the registry whose class body declares no members.
 */
package com.alvaza.utils.internal;

public class TrembleEffectGenerator implements EffectRegistry.EffectGenerator {
}
