package com.lannovo.uisdk.listener;

/** Page events of a paging list (LinearManager). */
public interface LayoutStateListener {
    /** The list settled on the page at position; last is true for the final page. */
    void onPageSelected(int position, boolean last);

    /** The user let go of a drag from the page at position; next is true when dragging towards later pages. */
    void onPageReleased(boolean next, int position);
}
