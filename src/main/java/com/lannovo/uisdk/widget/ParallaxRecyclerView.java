/*
 * Each gesture's start x is recorded at DOWN. On UP the horizontal travel is compared with a fifth
 * of the width. If the list cannot scroll further in that direction, onPull or onPush is reported.
 * A scroll listener also reports the first visible position after each scroll.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list that tells its listener when the user pulls past its start (onPull) or pushes
 * past its end (onPush), and which item shows first after a scroll.
 */
public class ParallaxRecyclerView extends RecyclerView {

    public interface OnLoadListener {
        void firstItem(int position);

        void onPull();

        void onPush();
    }

    private OnLoadListener listener;
    /**
     * X of the latest DOWN. It is also taken in dispatchTouchEvent, because a child that consumes
     * the DOWN keeps it from reaching onTouchEvent.
     */
    private float downX;

    public ParallaxRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ParallaxRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (listener != null && getLayoutManager() instanceof LinearLayoutManager) {
                    // Is -1 (RecyclerView.NO_POSITION) when no item is laid out.
                    listener.firstItem(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());
                }
            }
        });
    }

    public void setListener(OnLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            float dx = e.getX() - downX;
            // Example: a 1000 px wide list needs more than 200 px of travel.
            float slop = getWidth() / 5f;
            // A positive dx is a rightward drag while already at the start. Example: down at 100
            // and up at 350 gives 250 > 200, so onPull fires.
            if (dx > slop && !canScrollHorizontally(-1)) {
                listener.onPull();
            } else if (dx < -slop && !canScrollHorizontally(1)) {
                listener.onPush();
            }
        }
        // The event always reaches RecyclerView as well, so normal scrolling and flinging still
        // work.
        return super.onTouchEvent(e);
    }
}
