/*
 * Pages a RecyclerView one item at a time through a PagerSnapHelper, which is attached when the
 * manager joins the view. Each scroll step's delta is kept. When scrolling starts settling, the
 * listener gets the snapped item and a direction flag. When scrolling comes to rest, it gets the
 * selected item and whether that item is the last one.
 */
package com.lannovo.uisdk.layoutmanager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.uisdk.listener.LayoutStateListener;

/** A LinearLayoutManager that pages one item at a time and tells its listener when a page is released and selected. */
public class LinearManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private LayoutStateListener listener;
    private int dragDelta;

    public LinearManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnPageListener(LayoutStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only the latest step is kept; its sign gives the direction flag when the list is
        // released.
        dragDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        dragDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (listener == null) return;
        View snap = snapHelper.findSnapView(this);
        // With no snapped child, as in an empty list, nothing is reported.
        if (snap == null) return;
        int position = getPosition(snap);
        if (state == RecyclerView.SCROLL_STATE_SETTLING) {
            // The flag is true for a delta of at least 0, or at most 0 in reverse layout, so a
            // delta of 0 is true either way.
            listener.onPageReleased(getReverseLayout() ? dragDelta <= 0 : dragDelta >= 0, position);
        } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
            listener.onPageSelected(position, position == getItemCount() - 1);
        }
    }
}
