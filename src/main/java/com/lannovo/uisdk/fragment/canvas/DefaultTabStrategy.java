/*
 * Stateless singleton implementing the marker TabStrategy interface; it adds no methods or state.
 */
package com.lannovo.uisdk.fragment.canvas;

public final class DefaultTabStrategy implements TabLayoutMediator.TabStrategy {
    public static final DefaultTabStrategy INSTANCE = new DefaultTabStrategy();

    private DefaultTabStrategy() {}
}
