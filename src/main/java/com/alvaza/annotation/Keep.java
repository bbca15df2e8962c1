/*
 * Memberless marker annotation; without @Retention it is invisible at runtime.
 */
package com.alvaza.annotation;

public @interface Keep {
}
