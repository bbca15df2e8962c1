package com.dalrivio.common.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.common.listener.OnItemClickListener;

/**
 * Base of the lists with one checked item (lastCheck, -1 for none) and an item click listener.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected int lastCheck = -1;
    protected OnItemClickListener<Object> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<Object> listener) {
        this.mOnItemClickListener = listener;
    }

    public void clearChecked() {
        lastCheck = -1;
        notifyDataSetChanged();
    }
}
