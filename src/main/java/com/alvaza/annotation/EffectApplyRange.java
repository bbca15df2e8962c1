/*
 * Marker annotation with no members, recorded in class files only.
 */
package com.alvaza.annotation;

public @interface EffectApplyRange {
}
