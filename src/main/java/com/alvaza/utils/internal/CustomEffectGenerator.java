/*
 * An EffectRegistry.EffectGenerator whose two constructors store nothing; the five-argument one
 * ignores every argument.
 */
package com.alvaza.utils.internal;

public class CustomEffectGenerator implements EffectRegistry.EffectGenerator {
    public CustomEffectGenerator() {
    }
    public CustomEffectGenerator(int p0, int p1, java.lang.Object p2, java.lang.Object p3, java.lang.Object p4) {
    }
}
