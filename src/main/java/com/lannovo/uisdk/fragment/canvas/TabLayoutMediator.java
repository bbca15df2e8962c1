package com.lannovo.uisdk.fragment.canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

/**
 * Links a {@link TabLayout} to a {@link ViewPager2}.
 *
 * <p>Tab 0 has no page of its own, so page n is shown by tab n + 1.
 */
public class TabLayoutMediator {

    /**
     * Must not be null, because every tab selection, including tab 0, calls it.
     */
    private TabSelectedCallback tabSelectedCallback;
    @NonNull
    private final TabLayout tabLayout;
    @NonNull
    private final ViewPager2 viewPager;
    private final boolean autoRefresh;

    private final boolean smoothScroll;
    @Nullable
    private PageChangeCallback pageCallback;
    @Nullable
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    @Nullable
    private RecyclerView.AdapterDataObserver adapterObserver;
    private boolean attached;

    @Nullable
    private RecyclerView.Adapter<?> adapter;


    public TabLayoutMediator(
            @NonNull TabLayout tabLayout,
            @NonNull ViewPager2 viewPager,
            boolean autoRefresh,
            @NonNull TabStrategy tabConfigurationStrategy,
            TabSelectedCallback tabSelectedCallback) {
        this(tabLayout, viewPager, autoRefresh, true, tabConfigurationStrategy, tabSelectedCallback);
    }


    public TabLayoutMediator(
            @NonNull TabLayout tabLayout,
            @NonNull ViewPager2 viewPager,
            boolean autoRefresh,
            boolean smoothScroll,
            @NonNull TabStrategy tabConfigurationStrategy, TabSelectedCallback tabSelectedCallback) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.autoRefresh = autoRefresh;
        this.smoothScroll = smoothScroll;
        this.tabSelectedCallback = tabSelectedCallback;
    }

    /**
     * Link the TabLayout with the ViewPager.
     */
    public void attach() {
        // Single use. The pager's adapter must be set before attaching.
        if (attached) {
            throw new IllegalStateException("TabLayoutMediator is already attached");
        }
        adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException(
                    "TabLayoutMediator attached before ViewPager2 has an "
                            + "adapter");
        }
        attached = true;

        // Add our custom OnPageChangeCallback to the ViewPager
        pageCallback = new PageChangeCallback(tabLayout);
        viewPager.registerOnPageChangeCallback(pageCallback);

        // Now we'll add a tab selected listener to set ViewPager's current item
        tabSelectedListener = new TabSelectedListener(viewPager, smoothScroll, tabLayout);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Observe the pager adapter if autoRefresh is enabled
        if (autoRefresh) {
            // Register our observer on the new adapter
            adapterObserver = new AdapterObserver();
            // The observer only calls populateTabs, which adds no tabs.
            adapter.registerAdapterDataObserver(adapterObserver);
        }

        populateTabs();

        // Move the indicator to the tab of the first page
        tabLayout.setScrollPosition(1, 0f, /* updateSelectedText= */ true);
    }

    void populateTabs() {
        // Tabs are created by the owner of the TabLayout
    }

    /**
     * A {@link ViewPager2.OnPageChangeCallback} class which contains the necessary calls back to the
     * provided {@link TabLayout} so that the tab position is kept in sync.
     */
    private static class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
        @NonNull
        private final WeakReference<TabLayout> tabLayoutRef;

        private int previousScrollState;
        private int scrollState;

        PageChangeCallback(TabLayout tabLayout) {
            tabLayoutRef = new WeakReference<>(tabLayout);
            reset();
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            previousScrollState = scrollState;
            scrollState = state;
        }

        @Override
        public void onPageScrolled(
                final int position, final float positionOffset, final int positionOffsetPixels) {
            TabLayout tabLayout = tabLayoutRef.get();
            if (tabLayout != null) {
                // Only update the text selection if we're not settling, or we are settling after
                // being dragged
                boolean updateText = scrollState != ViewPager2.SCROLL_STATE_SETTLING
                        || previousScrollState == ViewPager2.SCROLL_STATE_DRAGGING;
                // Update the indicator if we're not settling after being idle
                boolean updateIndicator = !(scrollState == ViewPager2.SCROLL_STATE_SETTLING
                        && previousScrollState == ViewPager2.SCROLL_STATE_IDLE);
                // Shifted by one for the None tab. Example: page 2 at offset 0.5 puts the
                // indicator halfway between tabs 3 and 4.
                tabLayout.setScrollPosition(position + 1, positionOffset, updateText, updateIndicator);
            }
        }

        @Override
        public void onPageSelected(final int position) {
            TabLayout tabLayout = tabLayoutRef.get();
            if (tabLayout != null
                    && tabLayout.getSelectedTabPosition() != position + 1
                    && position < tabLayout.getTabCount()) {
                // The indicator jumps here only when idle, or when settling straight from idle (a
                // programmatic page change). During a drag, onPageScrolled already moves it.
                boolean updateIndicator =
                        scrollState == ViewPager2.SCROLL_STATE_IDLE
                                || (scrollState == ViewPager2.SCROLL_STATE_SETTLING
                                && previousScrollState == ViewPager2.SCROLL_STATE_IDLE);
                try {
                    tabLayout.selectTab(tabLayout.getTabAt(position + 1), updateIndicator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Both states start idle, so the first scroll is read as not dragged.
         */
        void reset() {
            scrollState = ViewPager2.SCROLL_STATE_IDLE;
            previousScrollState = ViewPager2.SCROLL_STATE_IDLE;
        }
    }

    /**
     * A {@link TabLayout.OnTabSelectedListener} class which contains the necessary calls back to the
     * provided {@link ViewPager2} so that the tab position is kept in sync.
     */
    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        private final ViewPager2 viewPager;
        private final boolean smoothScroll;
        @NonNull
        private final WeakReference<TabLayout> tabLayoutRef;

        TabSelectedListener(ViewPager2 viewPager, boolean smoothScroll, TabLayout tabLayout) {
            this.viewPager = viewPager;
            this.smoothScroll = smoothScroll;
            this.tabLayoutRef = new WeakReference<>(tabLayout);
        }

        /**
         * Tab n (n >= 1) shows page n - 1. Tab 0 leaves the pager where it is and pins the
         * indicator to tab 0. The callback then receives every selection.
         */
        @Override
        public void onTabSelected(@NonNull TabLayout.Tab tab) {
            int pos = tab.getPosition();
            if (pos >= 1) {
                viewPager.setCurrentItem(tab.getPosition() - 1, smoothScroll);
            } else {
                TabLayout tabLayout = tabLayoutRef.get();
                if (tabLayout != null) {
                    tabLayout.setScrollPosition(0, 0, true, true);
                }
            }
            tabSelectedCallback.onTabSelected(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // No-op
        }

        /**
         * Reselecting a tab, including None, does not run the callback again.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // No-op
        }
    }

    /**
     * Every adapter change is routed to populateTabs.
     */
    private class AdapterObserver extends RecyclerView.AdapterDataObserver {
        AdapterObserver() {
        }

        @Override
        public void onChanged() {
            populateTabs();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            populateTabs();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            populateTabs();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            populateTabs();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            populateTabs();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            populateTabs();
        }
    }

    /**
     * Marker type for the tab configuration argument; it declares no methods.
     */
    public interface TabStrategy {
    }

    /**
     * Called after the pager, or the indicator for tab 0, has been updated.
     */
    public interface TabSelectedCallback {
        void onTabSelected(TabLayout.Tab tab);
    }
}
