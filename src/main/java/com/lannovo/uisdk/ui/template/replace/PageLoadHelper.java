/*
 * Requests the next page when a RecyclerView scroll comes to rest near the end of the adapter's
 * items. The scroll listener records the last visible position on every scroll event. When
 * scrolling goes idle, it asks the listener for currentPage + 1 and sets a loading flag that
 * blocks further requests until resetLoading is called. The caller reports page counts through
 * setPages, and those counts also decide the state returned by getLoadState. attach and detach add
 * and remove the same single listener instance.
 */
package com.lannovo.uisdk.ui.template.replace;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lannovo.uisdk.ui.template.adapter.BasePageAdapter;

/***************************************
 * 加载分页
 * <p>
 ****************************************/
public class PageLoadHelper {
    public interface OnPageRequestListener {
        void onPageRequest(int page);
    }

    /**
     * Starts at 1 and is advanced before the request is sent, so during a fetch it holds the page
     * being fetched.
     */
    private int currentPage = 1;
    private int totalPages = 1;
    /**
     * Set when a page is requested and cleared only by resetLoading, so the caller must call
     * resetLoading after each request ends or no later page is requested.
     */
    private boolean loading = false;
    private BasePageAdapter adapter;
    private OnPageRequestListener listener;

    public PageLoadHelper(BasePageAdapter adapter, OnPageRequestListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Starts at 0 and is written only in onScrolled, so before any scroll event the end check
        // treats position 0 as the last visible item.
        int lastVisiblePosition;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Fires only within two items of the end. With 20 items, a last visible position of 18
            // gives 18 + 2 >= 20, so page currentPage + 1 is requested if totalPages still exceeds
            // currentPage.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisiblePosition + 2 >= adapter.getItemCount()
                    && totalPages > currentPage
                    && !loading) {
                int next = currentPage + 1;
                // The counter moves before the callback runs, so a setPages call made inside
                // onPageRequest overrides it.
                currentPage = next;
                loading = true;
                listener.onPageRequest(next);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager and takes this branch; any other
            // layout manager leaves lastVisiblePosition unchanged.
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
                // The array is sized once from the span count at first use and receives one
                // last-visible position per span.
                if (spanLastPositions == null) {
                    spanLastPositions = new int[manager.getSpanCount()];
                }
                manager.findLastVisibleItemPositions(spanLastPositions);
                lastVisiblePosition = findMaxPosition(spanLastPositions);
            }
        }
    };
    private int[] spanLastPositions;

    /**
     * Reads positions[0] first, so the array must hold at least one entry.
     */
    private int findMaxPosition(int[] positions) {
        int max = positions[0];
        for (int i : positions) {
            if (i > max) {
                max = i;
            }
        }
        return max;
    }

    public void attach(RecyclerView view) {
        if (view != null) {
            view.addOnScrollListener(scrollListener);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public BasePageAdapter.LoadState getLoadState() {
        // Reports LOADING while pages remain beyond currentPage and LOADING_NO once currentPage
        // reaches totalPages.
        return totalPages > currentPage ? BasePageAdapter.LoadState.LOADING : BasePageAdapter.LoadState.LOADING_NO;
    }

    public void resetLoading() {
        loading = false;
    }

    public void detach(RecyclerView view) {
        if (view != null) {
            view.removeOnScrollListener(scrollListener);
        }
    }

    /**
     * Overwrites both counters but leaves the loading flag as it is.
     */
    public void setPages(@IntRange(from = 1) int page, @IntRange(from = 1) int pages) {
        currentPage = page;
        totalPages = pages;
    }
}
