/*
 * Stateless singleton implementing the marker TabStrategy interface; it adds no behaviour of its
 * own.
 */
package com.lannovo.uisdk.fragment.canvas;

public final class SilentTabStrategy implements TabLayoutMediator.TabStrategy {
    public static final SilentTabStrategy INSTANCE = new SilentTabStrategy();

    private SilentTabStrategy() {
    }
}
