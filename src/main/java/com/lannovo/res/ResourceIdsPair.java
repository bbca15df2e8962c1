/*
 * Holds two fixed int identifiers as compile-time constants.
 */
package com.lannovo.res;

public final class ResourceIdsPair {
    public static final int firstId = 2131099923;
    public static final int secondId = 2131099950;
}
