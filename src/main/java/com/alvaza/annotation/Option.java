/*
 * Empty marker annotation, kept in class files but not readable reflectively.
 */
package com.alvaza.annotation;

public @interface Option {
}
