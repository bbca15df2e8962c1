/*
 * Lists plain strings as rows and reports taps. setItems copies the strings into the adapter's own
 * list. Each row gets one click listener kept in its tag and given its position at bind. A tap
 * marks the row selected and passes its position and string to the listener inherited from
 * BaseRVAdapter.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.uisdk.adapter.BaseRVAdapter;
import com.lannovo.uisdk.callback.IndexedConsumer;
import com.alvaza.base.lib.ui.ExtTextView;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends BaseRVAdapter<TrackAdapter.TrackHolder> {
    private ArrayList<String> items = new ArrayList<>();


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null or empty input leaves the list empty. Copying means later changes to the caller's list
     * do not reach the adapter.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        if (null != items && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for a position outside the list, so a late tap passes null to the consumer.
     */
    public String getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull TrackHolder holder, int position) {
        ItemClickListener itemClickListener = (ItemClickListener) holder.itemView.getTag();
        // The same listener is reused across recycled positions, so it must get the new position
        // on every bind.
        itemClickListener.setPosition(position);
        holder.title.setText(items.get(position));
    }

    @NonNull
    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.trackItem, parent, false);
        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Selection is stored before the consumer is called.
                TrackAdapter.this.setSelectedPosition(position);
                if (TrackAdapter.this.listener != null) {
                    IndexedConsumer consumer = TrackAdapter.this.listener;
                    consumer.accept(position, getItem(position));
                }
            }
        };
        itemView.setOnClickListener(itemClickListener);
        itemView.setTag(itemClickListener);
        return new TrackHolder(itemView);
    }

    static class TrackHolder extends RecyclerView.ViewHolder {
        ExtTextView title;

        TrackHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(IdRes.tvTitle);
        }
    }
}
