/*
 * Base RecyclerView adapter that keeps single selection as one position index, where -1 means
 * nothing is selected, together with an IndexedConsumer listener for subclasses to call. The
 * selection setters redraw every row. ItemClickListener gives subclasses a debounced click handler
 * that carries its row position.
 */
package com.lannovo.uisdk.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.uisdk.callback.DebouncedClickListener;
import com.lannovo.uisdk.callback.IndexedConsumer;

public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public int maxItems = 100;
    protected String className = BaseRVAdapter.class.getName();
    protected int selectedPosition = -1;
    protected boolean selectable = false;
    protected IndexedConsumer listener;

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Setting the position that is already selected returns early and skips the full redraw.
        if (selectedPosition == position) {
            return;
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnItemSelectedListener(IndexedConsumer listener) {
        this.listener = listener;
    }

    /**
     * Holders are reused for different rows, so subclasses must call setPosition on every bind or
     * clicks will report a stale position.
     */
    public abstract class ItemClickListener extends DebouncedClickListener {
        protected int position;

        protected ItemClickListener() {
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
